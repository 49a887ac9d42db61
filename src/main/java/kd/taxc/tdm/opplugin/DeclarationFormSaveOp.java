/*
 * Save operation for declaration bills that recalculates each bill, then drops bills whose header
 * amounts disagree with their entry rows. The fields from ExportDeclarationSelectorFactory are
 * loaded first, and DeclarationFormSaveValidator is registered as the validator. Inside the
 * transaction, ExportDeclarationAlgorithmForOp runs on every bill unless the option carries
 * extendParam. checkAlgorithm then inspects the resulting values. A failing bill is reported in
 * the operation result and removed from the entities the transaction continues with.
 */
package kd.taxc.tdm.opplugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.taxc.tdm.business.declaration.algorithm.ExportDeclarationAlgorithmForOp;
import kd.taxc.tdm.business.declaration.util.ExportDeclarationSelectorFactory;

import org.apache.commons.collections.CollectionUtils;

/**
 * 纳税申报表 -保存操作插件
 *
 *
 */
public class DeclarationFormSaveOp extends AbstractOperationServicePlugIn {
    public static final String ENTRYENTITY = "entryentity";
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        //添加导出申报单查询字段
        e.getFieldKeys().addAll(ExportDeclarationSelectorFactory.getSelector());
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        //添加校验器
        e.getValidators().add(new DeclarationFormSaveValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] objects = e.getDataEntities();
        // When the caller supplies extendParam the algorithm is skipped, but the consistency
        // checks below still run on the values as they stand.
        if (!this.getOption().containsVariable("extendParam")) {
            // 未传入extendParam时才执行导出申报算法
            ExportDeclarationAlgorithmForOp algorithm = null;
            // One cache map is handed to every algorithm instance in the batch rather than one map
            // per bill.
            Map<String,Object> cache = new HashMap<>();
            for (DynamicObject obj : objects) {
                algorithm =  new ExportDeclarationAlgorithmForOp(obj,cache);
                algorithm.calculate();
            }
        }
        // Checks run after the calculation, so they see the recalculated totals. Failing bills are
        // left out of the array passed to setDataEntities, so only passing bills continue with the
        // save.
        List<DynamicObject> successObjs = new ArrayList<>();
        for (DynamicObject obj : objects) {
            Optional<String> result = checkAlgorithm(obj);
            if (result.isPresent()) {
                this.operationResult.addErrorInfo(this.buildErrMessage(obj, result.get()));
            } else {
                successObjs.add(obj);
            }
        }
        e.setDataEntities(successObjs.toArray(new DynamicObject[successObjs.size()]));
    }
    /**
     * Builds an error-level entry tied to the bill's primary key. The data and row indexes are
     * fixed at 0 and the error code is a constant, so the message text carries all the detail.
     */
    private ValidationErrorInfo buildErrMessage(DynamicObject obj, String msg){
        Object pkId = obj.getPkValue();
        int dataIndex = 0;
        int rowIndex = 0;
        ErrorLevel errorLevel = ErrorLevel.Error;
        ValidationErrorInfo info = new ValidationErrorInfo("", pkId, dataIndex, rowIndex, "errorcode001", "", msg, errorLevel);
        return info;
    }
    /**
     * Returns the message of the first failing check, or empty when all pass. The checks run in
     * order: freight total, premium total, sundry total, then negative mylaj. A bill with no entry
     * rows passes without any header comparison.
     */
    private Optional<String> checkAlgorithm(DynamicObject currentObj) {
        DynamicObjectCollection entryEntitys = currentObj.getDynamicObjectCollection(ENTRYENTITY);
        if (CollectionUtils.isEmpty(entryEntitys)) {
            return Optional.empty();
        }

        BigDecimal freightamount = currentObj.getBigDecimal("freightamount");
        BigDecimal premiumamount = currentObj.getBigDecimal("premiumamount");
        BigDecimal sundryamount = currentObj.getBigDecimal("sundryamount");

        // Example: freightamount 100.00 with two rows whose yfAmount are 60 and 40 sums to 100 and
        // passes. compareTo is used so that 100.00 and 100 count as equal despite their different
        // scales.
        BigDecimal totalYfAmount = BigDecimal.ZERO;
        BigDecimal totalBfAmount = BigDecimal.ZERO;
        BigDecimal totalZfAmount = BigDecimal.ZERO;
        boolean hasNegativeMylaj = false;
        for (DynamicObject entry : entryEntitys) {
            totalYfAmount = totalYfAmount.add(entry.getBigDecimal("yfAmount"));
            totalBfAmount = totalBfAmount.add(entry.getBigDecimal("bfAmount"));
            totalZfAmount = totalZfAmount.add(entry.getBigDecimal("zfAmount"));
            // The flag short-circuits, so once one row has a mylaj below zero, later rows are no
            // longer compared.
            if (!hasNegativeMylaj && BigDecimal.ZERO.compareTo(entry.getBigDecimal("mylaj")) > 0) {
                hasNegativeMylaj = true;
            }
        }

        if (freightamount.compareTo(totalYfAmount) != 0) {
            return Optional.of(ResManager.loadKDString("金额信息和分录行的“运费金额”不一致，请修改。",
                    "DeclarationFormSaveOp_0", "taxc-tdm-opplugin"));

        }

        if (premiumamount.compareTo(totalBfAmount) != 0) {
            return Optional.of(ResManager.loadKDString("金额信息和分录行的“保费金额”不一致，请修改。",
                    "DeclarationFormSaveOp_1", "taxc-tdm-opplugin"));
        }
        if (sundryamount.compareTo(totalZfAmount) != 0) {
            return Optional.of(ResManager.loadKDString("金额信息和分录行的“杂费金额”不一致，请修改。",
                    "DeclarationFormSaveOp_2", "taxc-tdm-opplugin"));
        }
        if (hasNegativeMylaj) {
            return Optional.of(ResManager.loadKDString("美元离岸价不允许为负数，请修改。",
                    "DeclarationFormSaveOp_3", "taxc-tdm-opplugin"));
        }
        return Optional.empty();
    }
}
