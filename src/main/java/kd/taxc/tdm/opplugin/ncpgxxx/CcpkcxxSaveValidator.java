/*
 * Applies the shared organization and permission save checks to tdm_ccpkcxx entities, reading
 * their org field.
 */
package kd.taxc.tdm.opplugin.ncpgxxx;

public class CcpkcxxSaveValidator extends AbstarctSaveValidator {

    @Override
    public String getEntityNum() {
        return "tdm_ccpkcxx";
    }

    @Override
    public String getOrgLable() {
        return "org";
    }
}
