package kd.taxc.tdm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/**
 * Enables five asset type mappings, and expects an error for each one that would give a taxation
 * system and area a second enabled mapping.
 */
class AssetTypeMappingEnableOpPluginTest {

    /**
     * Every mapping uses area 5, so only the system decides whether two mappings conflict.
     */
    private static String mapping(long id, long sys, String enable) {
        return "{'id':" + id + ",'number':'M" + id + "','taxationsys':{'id':" + sys + "},'taxarea':{'id':5},'enable':'" + enable + "'}";
    }

    @Test
    void onlyOneEnabledMappingPerSystemAndArea() {
        // In the store, 1 and 8 are enabled and 5 is disabled. Bill 1 is the enabled mapping
        // itself and does not conflict. Bill 2 meets enabled 8 under system 4. Bill 6 meets only
        // disabled 5.
        JSONObject out = RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.AssetTypeMappingEnableOpPlugin','entity':'tdm_asset_type_mapping',"
                + "'operation':'enable','store':{'tdm_asset_type_mapping':[" + mapping(1, 1, "1") + "," + mapping(8, 4, "1") + ","
                + mapping(5, 3, "0") + "]},'bills':[" + mapping(1, 1, "1") + "," + mapping(2, 4, "0") + "," + mapping(3, 2, "0") + ","
                + mapping(4, 2, "0") + "," + mapping(6, 3, "0") + "]}");
        JSONArray errors = out.getJSONArray("errors");
        assertEquals(2, errors.size());
        assertEquals(2L, errors.getJSONObject(0).getLongValue("pk"));
        // Bills 3 and 4 share system 2 within the same batch, and neither is stored, so the later
        // one fails.
        assertEquals(4L, errors.getJSONObject(1).getLongValue("pk"));
        assertEquals("FatalError", errors.getJSONObject(1).getString("level"));
        assertEquals("启用失败，相同税制和辖区已存在可用的资产类别映射关系。", errors.getJSONObject(1).getString("message"));
    }
}
