/*
 * Saves five cards and expects one message for each failing card, in card order. The checks follow
 * the chain account org, tax org, taxation system, tax area and asset code. Only the card that
 * matches at every step is saved.
 */
package kd.taxc.tdm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class AssetCardSaveOpPluginTest {

    /**
     * The area argument is either empty or a complete taxarea field ending in a comma, because it
     * is spliced between the other fields. Every card uses account org 10.
     */
    private static String card(long taxorg, long sys, String area, String code) {
        return "{'number':'" + code + "','accountorg':{'id':10},'taxorg':{'id':" + taxorg + "},'taxationsys':{'id':" + sys + "}," + area
                + "'assetdata':{'assetcode':'" + code + "'}}";
    }

    @Test
    void eachCardGetsItsFirstMismatchAndMatchingCardsAreSaved() {
        // The cards fail as follows: tax org 21 has no relation to org 10; system 2 is not among
        // org 20's entries; area 6 is not listed under system 1; asset A2 is disabled. The fifth
        // card, with area 5, matches.
        JSONObject out = RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.AssetCardSaveOpPlugin','entity':'tdm_asset_taxc_card','operation':'save',"
                + "'store':{'bastax_orgrelation':[{'accountorg':{'id':10},'taxorg':{'id':20}}],"
                + "'bastax_taxorg':[{'id':20,'org':{'id':20},'entryentity':[{'entry_taxationsys':{'id':1},'entry_taxarea':[{'fbasedataid':{'id':5}}]}]}],"
                + "'tdm_asset_data':[{'assetcode':'A1','taxorg':{'id':10},'enable':'1'},{'assetcode':'A2','taxorg':{'id':10},'enable':'0'}]},"
                + "'bills':[" + card(21, 1, "", "A1") + "," + card(20, 2, "", "A1") + "," + card(20, 1, "'taxarea':{'id':6},", "A1") + ","
                + card(20, 1, "", "A2") + "," + card(20, 1, "'taxarea':{'id':5},", "A1") + "]}");
        // The fourth card has no tax area and still reaches the asset check, so an empty area
        // passes.
        assertEquals(Arrays.asList("税务组织与核算组织关系不匹配，请重新录入。", "税务组织与税收制度不匹配，请重新录入。",
                "税收制度与税收辖区不匹配，请重新录入。", "资产编码与核算组织不匹配，请重新录入。"), RunFile.messages(out));
        JSONArray saved = RunFile.rows(out, "tdm_asset_taxc_card");
        assertEquals(1, saved.size());
        assertEquals(5L, saved.getJSONObject(0).getJSONObject("taxarea").getLongValue("id"));
    }
}
