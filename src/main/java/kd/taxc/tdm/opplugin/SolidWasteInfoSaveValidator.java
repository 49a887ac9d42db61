/*
 * Validates solid-waste bills on save. A bill's tax org must first pass the main-data check. The
 * shared SolidWasteValidatorUtils.saveValid rules then append messages to a buffer, which becomes
 * one combined error for that bill.
 */
package kd.taxc.tdm.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.tdm.common.util.SolidWasteValidatorUtils;
import kd.taxc.tdm.common.util.StringUtil;

/**
 * @Description 固废信息保存校验类
 */
public class SolidWasteInfoSaveValidator extends AbstractValidator {

    /**
     * Prefix for the error buffer, so collected messages start after a tab and a line break.
     */
    private static final String tabLine = "\t\n";

    @Override
    public void validate() {
        //获取当前单据数据
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            StringBuilder errorsMsg = new StringBuilder(tabLine);
            DynamicObject currentObj = dataEntity.getDataEntity();
            // 先校验组织是否是已经审核分配了
            DynamicObject org = currentObj.getDynamicObject("org");
            // A bill with no org skips this check and still goes through saveValid.
            if (org != null && !TaxcMainDataServiceHelper.isTaxcMainByOrgId(org.getLong("id")).isSuccess()) {
                // 组织未审核或不可用，后面也不用执行了。
                this.addErrorMessage(dataEntity, ResManager.loadKDString("当前税务组织未审核或不可用，无法执行当前操作", "SolidWasteInfoSaveValidator_0",
                        "taxc-tdm-opplugin"));
                // Skips the detail rules, so a bill with an unusable org gets only this one
                // message.
                continue;
            }

            SolidWasteValidatorUtils.saveValid(currentObj, errorsMsg);
            // The buffer is reported only when it holds more than its whitespace prefix after
            // saveValid.
            if (StringUtil.isNotBlank(errorsMsg)) {
                this.addErrorMessage(dataEntity, errorsMsg.toString());
            }
        }

    }
}
