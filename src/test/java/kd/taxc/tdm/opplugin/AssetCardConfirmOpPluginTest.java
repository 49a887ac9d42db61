/*
 * Runs the confirm operation on two cards whose stored rows differ from their bills, and expects
 * the policy check to read the stored card.
 */
package kd.taxc.tdm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class AssetCardConfirmOpPluginTest {

    private static final String FILLED = "'taxassetclass':{'id':3},'taxdepreciation':{'id':4},'taxamortizationperiods':60,'depreciationadjustmethod':'1'";

    @Test
    void theStoredCardNeedsEveryPolicyField() {
        // The test expects four messages. Card 1's stored row has zero periods, a blank adjust
        // method and no class or method, and each of these gives one message. Card 2's stored row
        // is complete, so its empty bill passes.
        JSONObject out = RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.AssetCardConfirmOpPlugin','entity':'tdm_asset_taxc_card','operation':'confirm',"
                + "'store':{'tdm_asset_taxc_card':[{'id':1,'taxamortizationperiods':0,'depreciationadjustmethod':' '},{'id':2," + FILLED + "}]},"
                + "'bills':[{'id':1," + FILLED + "},{'id':2}]}");
        assertEquals(Arrays.asList("政策确认需填写【税务资产类别】。", "政策确认需填写【税务折旧方法】。", "政策确认需填写【税务预计折旧摊销期数】。",
                "政策确认需填写【折旧调整方式】。"), RunFile.messages(out));
        // The fourth error belongs to card 1 as well.
        assertEquals(1L, out.getJSONArray("errors").getJSONObject(3).getLongValue("pk"));
    }
}
