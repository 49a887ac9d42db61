/*
 * Runs the setattribute operation with a key option on tdm_asset_data and checks which stored
 * assets get the key as their assettype. set builds a store of three assets and selects ids 1 and
 * 2 plus an unsaved bill with only code A4.
 */
package kd.taxc.tdm.opplugin.assetlist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import kd.taxc.tdm.opplugin.RunFile;

class AssetListOpTest {

    /**
     * Asset 1 already has type 'other', assets 2 and 3 have no type, and asset 3 is not selected.
     */
    private static JSONObject set(String key) {
        return RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.assetlist.AssetListOp','entity':'tdm_asset_data','operation':'setattribute',"
                + "'option':{'key':'" + key + "'},'store':{'tdm_asset_data':[{'id':1,'assetcode':'A1','assettype':'other'},"
                + "{'id':2,'assetcode':'A2'},{'id':3,'assetcode':'A3'}]},'bills':[{'id':1},{'id':2},{'assetcode':'A4'}]}");
    }

    @Test
    void theKeyIsWrittenToTheSelectedStoredAssets() {
        JSONObject out = set("land");
        assertEquals("资产类型已设置为“土地”。", out.getString("message"));
        JSONArray assets = RunFile.rows(out, "tdm_asset_data");
        // The bill without an id does not add an A4 row.
        assertEquals(3, assets.size());
        assertEquals("land", assets.getJSONObject(0).getString("assettype"));
        // The bill held only an id, yet the stored code A2 is kept.
        assertEquals("A2", assets.getJSONObject(1).getString("assetcode"));
        assertEquals("land", assets.getJSONObject(1).getString("assettype"));
        // Asset 3 was not among the bills, so it stays untyped.
        assertNull(assets.getJSONObject(2).getString("assettype"));
    }

    @Test
    void anUnknownKeyChangesNothing() {
        // An unrecognised key gives no message and leaves every type as it was.
        JSONObject out = set("car");
        assertNull(out.getString("message"));
        assertEquals("other", RunFile.rows(out, "tdm_asset_data").getJSONObject(0).getString("assettype"));
        assertNull(RunFile.rows(out, "tdm_asset_data").getJSONObject(1).getString("assettype"));
    }
}
