/*
 * Blocks confirmation of an asset tax card until four tax-policy fields are filled. The validator
 * reloads every card in the batch from storage as tdm_asset_taxc_card, using the submitted ids, so
 * it checks saved values rather than what the operation carries. It then adds one error per
 * unfilled field to the matching data entity.
 */
package kd.taxc.tdm.opplugin;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

public class AssetCardConfirmOpPlugin extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                // Loads all batch ids in a single call, not one query per row.
                DynamicObject[] cards = BusinessDataServiceHelper.load(Arrays.stream(dataEntities).map(item -> item.getDataEntity().getLong("id")).toArray(), EntityMetadataCache.getDataEntityType("tdm_asset_taxc_card"));
                // Keyed by id, and the merge function keeps the first card, so a repeated id
                // cannot make toMap throw.
                Map<Long, DynamicObject> objectMap = Arrays.stream(cards).collect(Collectors.toMap(k -> k.getLong("id"), v -> v, (k1, k2) -> k1));
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject object = dataEntity.getDataEntity();
                    // The submitted entity only supplies the id; every field checked below comes
                    // from the stored copy.
                    DynamicObject storedCard = objectMap.get(object.getLong("id"));
                    DynamicObject taxassetclass = storedCard.getDynamicObject("taxassetclass");
                    DynamicObject taxdepreciation = storedCard.getDynamicObject("taxdepreciation");
                    int taxamortizationperiods = storedCard.getInt("taxamortizationperiods");
                    String depreciationadjustmethod = storedCard.getString("depreciationadjustmethod");
                    // The four checks are independent and never stop early, so one card can
                    // collect all four messages at once.
                    if (taxassetclass == null) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("政策确认需填写【税务资产类别】。", "AssetCardConfirmOpPlugin_0", "taxc-tdm-opplugin"));
                    }
                    if (taxdepreciation == null) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("政策确认需填写【税务折旧方法】。", "AssetCardConfirmOpPlugin_1", "taxc-tdm-opplugin"));
                    }
                    // A period count of 0 counts as unfilled, so a card cannot be confirmed with
                    // zero periods.
                    if (taxamortizationperiods == 0) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("政策确认需填写【税务预计折旧摊销期数】。", "AssetCardConfirmOpPlugin_2", "taxc-tdm-opplugin"));
                    }
                    // The adjustment method is a string and is treated as unfilled when the helper
                    // finds it blank.
                    if (StringUtil.isBlank(depreciationadjustmethod)) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("政策确认需填写【折旧调整方式】。", "AssetCardConfirmOpPlugin_3", "taxc-tdm-opplugin"));
                    }
                }
            }
        });
    }
}
