/*
 * Delete operation plugin that stores a list of entity keys under the option variable
 * ignorerefentityids and adds its own reference checks. The validator branches on the entity key.
 * For tdm_tds_basic_info, a bill with any house entry rows is refused. For tdm_fcs_basic_info, a
 * bill whose landtaxsource is set is refused. Bills of any other entity key get no errors from
 * this validator.
 */
package kd.taxc.tdm.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;

/**
 * @Description 数据删除Op
 */
public class DeleteIgnoreRefEntityOp extends AbstractOperationServicePlugIn {

    /**
     * Comma-separated entity keys, kept as one string for the option variable.
     */
    private static final String IGNOREREFENTITYIDS = "tcret_pbt_fcs_price_sum_tp,tcret_pbt_fcs_hire_sum_tp," +
            "tcret_pbt_tds_sum_tp,tdm_qishui_dj_tp";

    /**
     * landtaxsource is added because the tdm_fcs_basic_info branch of the validator reads it from
     * each loaded bill.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        //增加关联字段
        e.getFieldKeys().add("landtaxsource");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        this.getOption().setVariableValue("ignorerefentityids", IGNOREREFENTITYIDS);
        //数据校验
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] dataEntities = this.getDataEntities();

                if ("tdm_tds_basic_info".equals(this.getEntityKey())) {
                    for (ExtendedDataEntity dataEntity : dataEntities) {
                        //土地编号
                        DynamicObject dynamicObject = dataEntity.getDataEntity();
                        DynamicObjectCollection houseEntries = dynamicObject.getDynamicObjectCollection("houseentryentity");
                        // A single house entry row is enough to block deletion. The message names
                        // the bill's own number.
                        if (houseEntries.size() > 0) {
                            this.addErrorMessage(dataEntity, String.format(
                                    ResManager.loadKDString("土地编号%s已关联房产基础信息，单据不能被删除。",
                                            "DeleteIgnoreRefEntityOp_0", "taxc-tdm-opplugin"),
                                    dynamicObject.getString("number")));
                        }
                    }
                } else if ("tdm_fcs_basic_info".equals(this.getEntityKey())) {
                    for (ExtendedDataEntity dataEntity : dataEntities) {
                        DynamicObject dynamicObject = dataEntity.getDataEntity();
                        DynamicObject landtaxsource = dynamicObject.getDynamicObject("landtaxsource");
                        // The message fills %1$s with the linked landtaxsource number and %2$s
                        // with this bill's number.
                        if (landtaxsource != null) {
                            this.addErrorMessage(dataEntity, String.format(
                                            ResManager.loadKDString("土地编号%1$s已关联房产编号%2$s数据，不能被删除。",
                                                    "DeleteIgnoreRefEntityOp_1", "taxc-tdm-opplugin"),
                                    landtaxsource.getString("number"),dynamicObject.getString("number")));
                        }

                    }
                }
            }
        });
    }

}
