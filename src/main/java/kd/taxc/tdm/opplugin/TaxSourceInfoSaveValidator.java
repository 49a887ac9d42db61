/*
 * Validates tax-source bills on save. A bill's org, read from a configurable field, must pass the
 * main-data check. Each relief ledger row must then start on the first date of a year, end on the
 * last date of a year, and end after it starts. Each bad row is reported with its 1-based number.
 * When a bill has more than one row, CheckTimeRepeatUtils checks the rows against each other and
 * its message becomes one more error.
 */
package kd.taxc.tdm.opplugin;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.tdm.common.entity.CheckTimeDTO;
import kd.taxc.tdm.common.util.CheckTimeRepeatUtils;
import kd.taxc.tdm.common.util.DateUtils;

import org.apache.commons.collections.CollectionUtils;

public class TaxSourceInfoSaveValidator extends AbstractValidator {
    public static final String ENTRYENTITY = "entryentity";
    public static final String STARTDATE = "start";
    public static final String ENDDATE = "end";
    /**
     * Name of the field holding the org on the bill being validated, given by whoever registers
     * the validator.
     */
    private String orgField;

    public TaxSourceInfoSaveValidator(String orgField) {
        this.orgField = orgField;
    }

    @Override
    public void validate() {
        // 校验单据的税务组织和减免起止时间
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject currentObj = dataEntity.getDataEntity();
            DynamicObject org = currentObj.getDynamicObject(this.orgField);
            // A bill with no org skips this check and goes straight to the ledger rows.
            if (org != null  && !TaxcMainDataServiceHelper.isTaxcMainByOrgId(org.getLong("id")).isSuccess()) {
                // 组织未审核或不可用，后面也不用执行了。
                this.addErrorMessage(dataEntity, ResManager.loadKDString("当前税务组织未审核或不可用，无法执行当前操作。", "TaxSourceInfoSaveValidator_0",
                        "taxc-tdm-opplugin"));
                // Skips the ledger checks, so a bill with an unusable org gets only this message.
                continue;
            }
            DynamicObjectCollection entryEntitys = currentObj.getDynamicObjectCollection(ENTRYENTITY);
            // A bill with an empty or absent ledger passes without further checks.
            if (CollectionUtils.isNotEmpty(entryEntitys)) {
                for (int i = 0; i < entryEntitys.size(); i++) {
                    DynamicObject obj = entryEntitys.get(i);
                    Date start = obj.getDate(STARTDATE);
                    // A row with no start date skips every per-row check, including the end-date
                    // ones, but still takes part in the repeat check at 402.
                    if (start == null) {
                        continue;
                    }
                    if (start != null) {
                        Date firstDateOfYear = DateUtils.getFirstDateOfYear(start);
                        // The start must equal exactly what DateUtils returns as the first date of
                        // its own year, which the message describes as 1 January; any other day
                        // fails.
                        if (firstDateOfYear.compareTo(start) != 0) {
                            this.addErrorMessage(dataEntity, String.format(
                                    ResManager.loadKDString("减免登记台账第%s行,减免起始时间只能选择1月1日。",
                                            "TaxSourceInfoSaveValidator_1", "taxc-tdm-opplugin"),
                                    i + 1));
                        }
                    }
                    Date end = obj.getDate(ENDDATE);
                    if (end != null) {
                        Date lastDateOfYear = DateUtils.getLastDateOfYear(end);
                        // The end must equal exactly what DateUtils returns as the last date of
                        // its own year, described as 31 December.
                        if (lastDateOfYear.compareTo(end) != 0) {
                            this.addErrorMessage(dataEntity, String.format(
                                    ResManager.loadKDString("减免登记台账第%s行,减免终止时间只能选择12月31日。",
                                            "TaxSourceInfoSaveValidator_2", "taxc-tdm-opplugin"),
                                    i + 1));
                        }
                    }

                    // A missing end passes. An end equal to the start fails, because after is
                    // strict.
                    if (end != null && !end.after(start)) {
                        this.addErrorMessage(dataEntity, String.format(
                                ResManager.loadKDString("减免登记台账第%s行,减免起止时间录入有误，请修改。",
                                        "TaxSourceInfoSaveValidator_3", "taxc-tdm-opplugin"),
                                i + 1));
                        continue;
                    }

                }
                // A single row has nothing to clash with, so the repeat check runs only for two or
                // more rows, including rows skipped above.
                if (entryEntitys.size() > 1) {
                    CheckTimeDTO checkTimeDTO = CheckTimeRepeatUtils.checkTimeRepeat(entryEntitys);
                    if (!checkTimeDTO.isResult()) {
                        // The result object supplies the message text that is added as the error.
                        this.addErrorMessage(dataEntity, checkTimeDTO.getMessqge());
                    }
                }

            }
        }
    }
}
