/*
 * Supports cost item operations by adding the ispreset field to the loaded properties and
 * attaching CostItemValidator, which reads that field to block deletion of preset items.
 */
package kd.taxc.tdm.opplugin.realestateRevCost;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
 * 成本项目 （不动产收入成本）操作事件
 */
public class CostItemOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        final List<String> fieldKeys = e.getFieldKeys();
        this.addKeys(fieldKeys);
    }

    private void addKeys(final List<String> fieldKeys) {
        // Loaded so that CostItemValidator can read the preset flag from each entity.
        fieldKeys.add("ispreset");
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.getValidators().add(new CostItemValidator());
    }
}
