/*
 * Runs the canceldepreciation operation on two cards of asset 7 and checks that a card is blocked
 * only by a confirmed card of the same asset and book in a later period.
 */
package kd.taxc.tdm.opplugin.assetcard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import kd.taxc.tdm.opplugin.RunFile;

class CancelDepreciationOpTest {

    /**
     * The period is given by its begin date 2024-month-01, and the status is "2" for confirmed
     * cards in this store.
     */
    private static String card(long id, long book, String month, String status) {
        return "{'id':" + id + ",'assetdata':{'id':7},'taxaccountingbook':{'id':" + book + "},'accountingperiod':{'begindate':'2024-" + month
                + "-01'},'depreciationstatus':'" + status + "'}";
    }

    @Test
    void aLaterConfirmedCardOfTheSameAssetAndBookBlocksCancelling() {
        // Card 1 (book 1, January) is blocked by card 2 (book 1, February, "2"). Card 2 passes:
        // card 3 is later but in book 2, and card 4 is later in book 1 but has status "1".
        JSONObject out = RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.assetcard.CancelDepreciationOp','entity':'tdm_asset_taxc_card',"
                + "'operation':'canceldepreciation','store':{'tdm_asset_taxc_card':[" + card(1, 1, "01", "2") + "," + card(2, 1, "02", "2") + ","
                + card(3, 2, "03", "2") + "," + card(4, 1, "03", "1") + "]},'bills':[" + card(1, 1, "01", "2") + "," + card(2, 1, "02", "2") + "]}");
        assertEquals(Collections.singletonList("取消折旧确认失败，当前资产存在会计期间大于当前期间且折旧已确认的卡片，请先取消确认。"), RunFile.messages(out));
        // The failure is reported against card 1's pk.
        assertEquals(1L, out.getJSONArray("errors").getJSONObject(0).getLongValue("pk"));
        JSONArray cards = RunFile.rows(out, "tdm_asset_taxc_card");
        // Card 1 keeps status "2", and card 2 is reset to "1".
        assertEquals("2", cards.getJSONObject(0).getString("depreciationstatus"));
        assertEquals("1", cards.getJSONObject(1).getString("depreciationstatus"));
    }
}
