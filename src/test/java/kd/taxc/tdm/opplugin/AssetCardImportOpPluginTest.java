/*
 * Imports two asset cards and expects both to be saved with datasource "import", including one
 * whose bill already carried another value.
 */
package kd.taxc.tdm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class AssetCardImportOpPluginTest {

    @Test
    void importedCardsAreMarkedAndSaved() {
        JSONObject out = RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.AssetCardImportOpPlugin','entity':'tdm_asset_taxc_card',"
                + "'bills':[{'number':'C01','datasource':'manual'},{'number':'C02'}]}");
        JSONArray cards = RunFile.rows(out, "tdm_asset_taxc_card");
        assertEquals(2, cards.size());
        // The first bill came in as "manual", so the value is overwritten, not only filled when
        // empty.
        assertEquals("import", cards.getJSONObject(0).getString("datasource"));
        assertEquals("import", cards.getJSONObject(1).getString("datasource"));
    }
}
