/*
 * Prepares cost report template operations by loading createorg and taxproject, which
 * CostTplValidator reads to build its uniqueness query, and by attaching that validator.
 */
package kd.taxc.tdm.opplugin.realestateRevCost;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
 * 成本报表模板（不动产收入成本数据）
 */
public class CostTplOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        final List<String> fieldKeys = e.getFieldKeys();
        this.addKeys(fieldKeys);
    }

    private void addKeys(final List<String> fieldKeys) {
        // Both fields are read as objects by CostTplValidator to filter stored templates.
        fieldKeys.add("createorg");
        fieldKeys.add("taxproject");
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.getValidators().add(new CostTplValidator());
    }
}
