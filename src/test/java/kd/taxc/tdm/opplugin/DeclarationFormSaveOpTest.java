/*
 * Runs save and submit on export declarations. It checks how fees are spread over rows and how the
 * USD FOB price (mylaj) is derived, validated and required.
 */
package kd.taxc.tdm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class DeclarationFormSaveOpTest {

    /**
     * The store holds EUR rates of 0.2 and 9, effective from the 1st of March and of April, and
     * one JPY rate. USD has no rate.
     */
    private static JSONObject run(String operation, String option, String bills) {
        return RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.DeclarationFormSaveOp','entity':'tdm_export_declaration','operation':'"
                + operation + "','option':{" + option + "},'store':{'bd_exrate':[{'currency':{'number':'EUR'},'usdrate':0.2,"
                + "'effectdate':'2024-03-01'},{'currency':{'number':'EUR'},'usdrate':9,'effectdate':'2024-04-01'},"
                + "{'currency':{'number':'JPY'},'usdrate':3,'effectdate':'2024-03-10'}]},'bills':[" + bills + "]}");
    }

    private static String bill(String currency, String date, String fees, String prices) {
        return "{'currency':{'number':'" + currency + "'},'declarationdate':'" + date + "'," + fees + "'entryentity':[" + prices + "]}";
    }

    /**
     * Returns the first entry row's mylaj of the saved bill at the given position.
     */
    private static String mylaj(JSONObject out, int bill) {
        return RunFile.rows(out, "tdm_export_declaration").getJSONObject(bill).getJSONArray("entryentity").getJSONObject(0).getString("mylaj");
    }

    @Test
    void feesAreSpreadAndFobTakesTheDatesUsdRate() {
        // In the first bill, freight 10 is split by price share: 10 × 100/400 = 2.50 and 10 ×
        // 300/400 = 7.50. Premium 0.02 shows as 0.01 on each row. So mylaj is (100 − 2.50 − 0.01)
        // × 0.2 = 19.498, which rounds to 19.50.
        JSONObject out = run("save", "", bill("EUR", "2024-03-15", "'freightamount':10,'premiumamount':0.02,",
                "{'totalprice':100},{'totalprice':300}") + "," + bill("USD", "2024-03-15", "", "{'totalprice':50}") + ","
                + bill("EUR", "2024-04-01", "", "{'totalprice':10}") + "," + bill("EUR", "2023-12-31", "", "{'totalprice':5,'mylaj':7}"));
        assertEquals("[{'totalprice':100,'yfAmount':2.50,'bfAmount':0.01,'zfAmount':0.00,'mylaj':19.50,'id':100004},"
                + "{'totalprice':300,'yfAmount':7.50,'bfAmount':0.01,'zfAmount':0.00,'mylaj':58.50,'id':100005}]",
                RunFile.rows(out, "tdm_export_declaration").getJSONObject(0).getString("entryentity").replace('"', '\''));
        // USD keeps the price at 50.00. On the 1st of April the newer EUR rate already applies,
        // giving 10 × 9 = 90.00. A date before every rate leaves the given 7.
        assertEquals(Arrays.asList("50.00", "90.00", "7"), Arrays.asList(mylaj(out, 1), mylaj(out, 2), mylaj(out, 3)));
    }

    @Test
    void extendParamChecksStoredAmounts() {
        String bill = "{'currency':{'number':'USD'},'freightamount':10,'premiumamount':1,'sundryamount':2,"
                + "'entryentity':[{'totalprice':100,'yfAmount':%s,'bfAmount':%s,'zfAmount':%s,'mylaj':%s}]}";
        // With extendParam set, the stored row amounts are checked, not recomputed. Bill 1 breaks
        // every rule but reports only its freight. The fifth bill's 10.00 equals 10.
        JSONObject out = run("save", "'extendParam':'1'", String.format(bill, 4, 0, 0, -1) + "," + String.format(bill, 10, 0, 2, 0)
                + "," + String.format(bill, 10, 1, 0, 0) + "," + String.format(bill, 10, 1, 2, -1) + ","
                + String.format(bill, "10.00", 1, 2, 0));
        assertEquals(Arrays.asList("金额信息和分录行的“运费金额”不一致，请修改。", "金额信息和分录行的“保费金额”不一致，请修改。",
                "金额信息和分录行的“杂费金额”不一致，请修改。", "美元离岸价不允许为负数，请修改。"), RunFile.messages(out));
        // The only saved bill keeps mylaj 0, although 100 − 10 − 1 − 2 would give 87.
        assertEquals("0", mylaj(out, 0));
    }

    @Test
    void submitNeedsRowsWithUniqueItemNumbers() {
        // Submit needs at least one row and unique item numbers. Only the third bill passes.
        JSONObject out = run("submit", "", "{},{'entryentity':[{'itemno':'1'},{'itemno':'2'},{'itemno':'1'}]},"
                + "{'entryentity':[{'itemno':'1'},{'itemno':'2'}]}");
        assertEquals(Arrays.asList("请填写“商品明细”。", "商品明细存在相同的项号：1。"), RunFile.messages(out));
        assertEquals(1, RunFile.rows(out, "tdm_export_declaration").size());
    }
}
