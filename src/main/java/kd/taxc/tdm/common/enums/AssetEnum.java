package kd.taxc.tdm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * The asset attributes that the batch-set operation on asset data (tdm_asset_data) can set. The
 * key is the value written to the attribute's field.
 */
public enum AssetEnum {

    HOUSE("house", "assettype"),
    LAND("land", "assettype"),
    OTHER("other", "assettype");

    private final String key;
    private final String fieldName;

    AssetEnum(String key, String fieldName) {
        this.key = key;
        this.fieldName = fieldName;
    }

    /** The attribute of this key, or null for an unknown key. */
    public static AssetEnum getInstance(String key) {
        for (AssetEnum asset : values()) {
            if (asset.key.equals(key)) {
                return asset;
            }
        }
        return null;
    }

    public String getFieldName() {
        return fieldName;
    }

    /** The message shown when the attribute has been set. */
    public String getMessage() {
        switch (this) {
            case HOUSE:
                return ResManager.loadKDString("资产类型已设置为“房产”。", "AssetEnum_0", "taxc-tdm-common");
            case LAND:
                return ResManager.loadKDString("资产类型已设置为“土地”。", "AssetEnum_1", "taxc-tdm-common");
            default:
                return ResManager.loadKDString("资产类型已设置为“其他”。", "AssetEnum_2", "taxc-tdm-common");
        }
    }
}
