/*
 * Stops cancellation for a card when AssetTaxCardService finds another card of the same asset in a
 * later accounting period with depreciation already confirmed, attaching a fatal error to that
 * card.
 */
package kd.taxc.tdm.opplugin.assetcard;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.taxc.tdm.business.assettaxcard.AssetTaxCardService;

public class CancelDepreciationValidator extends AbstractValidator {

    /**
     * A single service instance is created per validator and reused for every entity it checks.
     */
    private AssetTaxCardService assetTaxCardService = new AssetTaxCardService();

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            boolean exists = assetTaxCardService.existConfirmedCardInFuturePeriod(dynamicObject);
            if (exists) {
                // A fatal error keeps this card out of the transaction, so its status is left
                // unchanged.
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("取消折旧确认失败，当前资产存在会计期间大于当前期间且折旧已确认的卡片，请先取消确认。", "CancelDepreciationValidator_0", "taxc-tdm-opplugin"));
            }
        }
    }
}
