/*
 * For the delete operation only, rejects each cost item whose ispreset value is "true" or "1",
 * unless the operation option carries a fromcopyto variable. Any other operation key passes with
 * no checks.
 */
package kd.taxc.tdm.opplugin.realestateRevCost;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 成本项目（不动产收入成本）校验器
 * 1、预设数据不可删除
 */
public class CostItemValidator extends AbstractValidator {


    @Override
    public void validate() {
        String operateKey = this.getOperateKey();
        if ("delete".equals(operateKey)) {
            this.checkBeforeDelete();
        }
    }

    protected void checkBeforeDelete() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject data = dataEntity.getDataEntity();
            // This check adds no error to entities that lack the ispreset property.
            if (data.containsProperty("ispreset")) {
                String ispreset = data.getString("ispreset");
                // The flag counts as preset when its text is "true" or "1"; any other value,
                // including null, lets the delete go ahead.
                if ("true".equals(ispreset) || "1".equals(ispreset)) {
                    // 如果不是从一键复制到进入的，那么需要校验数据
                    if (this.getOption() == null || !this.getOption().containsVariable("fromcopyto")) {
                        this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("预设数据不可删除。",
                                "CostItemValidator_0", "taxc-tdm-opplugin"));
                    }
                }
            }

        }
    }

}
