/*
 * Base save validator that rejects any entity whose organization is not a tax organization, or is
 * not one where the current user may add records. Subclasses supply the entity number for the
 * permission lookup and the name of the field that holds the organization. validate loads both
 * organization lists once and checks every entity against them.
 */
package kd.taxc.tdm.opplugin.ncpgxxx;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.taxc.tdm.business.org.TaxcOrgBusiness;
import kd.taxc.tdm.business.perm.TaxcPermBusiness;

public abstract class AbstarctSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        // 保存场景下，需要校验权限
        // 获取当前用户有新增权限的组织Id
        List<Long> hasPermOrgs = TaxcPermBusiness.getAllPermOrgs(RequestContext.get().getCurrUserId(), "tdm", getEntityNum(), "47156aff000000ac");
        List<Long> taxOrgs = TaxcOrgBusiness.getAllTaxcOrgIds();
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject orgObj = dataEntity.getDataEntity().getDynamicObject(getOrgLable());
            // The tax-organization check runs first, and its continue skips the permission check,
            // so an entity gets at most one of the two errors.
            if (!taxOrgs.contains(orgObj.getLong("id"))) {
                addFatalErrorMessage(dataEntity, String.format(ResManager.loadKDString("税务组织数据不存在或未启用：编码“%s”",
                        "AbstarctSaveValidator_0", "taxc-tdm-opplugin"), orgObj.getString("number")));
                continue;
            }
            if (!hasPermOrgs.contains(orgObj.getLong("id"))) {
                addFatalErrorMessage(dataEntity, String.format(ResManager.loadKDString("当前用户无组织“%s”的新增权限。",
                        "AbstarctSaveValidator_1", "taxc-tdm-opplugin"), orgObj.getString("number")));
                continue;
            }
        }
    }


    /**
     * Entity number passed to the permission lookup, which decides which form's add permission is
     * checked.
     */
    public abstract String getEntityNum();

    /**
     * Field read from each entity; it must hold a loaded organization object that has an id and a
     * number.
     */
    public abstract String getOrgLable();

}
