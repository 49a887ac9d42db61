/*
 * Supplies the tdm_ncpkcxx entity number and its org field to the shared organization and
 * permission save checks.
 */
package kd.taxc.tdm.opplugin.ncpgxxx;

/**
 * 农产品购销信息--保存校验器
 */
public class NcpkcxxSaveValidator extends AbstarctSaveValidator {

    @Override
    public String getEntityNum() {
        return "tdm_ncpkcxx";
    }

    @Override
    public String getOrgLable() {
        return "org";
    }
}
