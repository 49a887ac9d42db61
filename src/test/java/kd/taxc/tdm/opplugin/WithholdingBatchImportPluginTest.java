/*
 * Runs the withholding-voucher import plugin through RunFile against a store of tax organisations,
 * then checks the rejection messages in bill order and the rows that were saved. The org and
 * voucher helpers build single-quoted JSON text, and they are tied by the org number "W" plus id.
 */
package kd.taxc.tdm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;

class WithholdingBatchImportPluginTest {

    /**
     * Shared opening of the three messages for a taxpayer org that lacks its name, its code or
     * both; each expected message appends what is missing.
     */
    private static final String ASK = "请前往“基础设置>税务组织管理>税务组织信息”点击“编码”，在税务组织信息弹窗中维护纳税人";

    private static String org(int id, boolean taxpayer, String name, String code) {
        // The org number is "W" plus id, so voucher(n) refers to org(n) through that number.
        return "{'id':" + id + ",'org':{'number':'W" + id + "'},'status':'1','istaxpayer':" + taxpayer + ",'taxpayer':'" + name
                + "','unifiedsocialcode':'" + code + "'}";
    }

    private static String voucher(int org) {
        // The two item payments 10.5 + 0.50 sum to 11.00, which equals the amount; replacing
        // "11.00" with "12" makes the sum and the amount disagree.
        return "{'org':{'number':'W" + org + "'},'taxcode':'T" + org + "','period':'2024-03','amount':'11.00',"
                + "'withholdingitems':[{'actualpayment':'10.5'},{'actualpayment':'0.50'}]}";
    }

    @Test
    void vouchersAreCheckedAndGetTaxpayerData() {
        // Org 9 has status '0' and still yields the "does not exist" message for W9. The bills in
        // order are org 1 (good), org 9, the amount 12, a non-taxpayer, no name or code, no name,
        // no code, and amount "11", which passes because 11 equals 11.00.
        JSONObject out = RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.WithholdingBatchImportPlugin','entity':'tdm_withholding',"
                + "'store':{'bastax_taxorg':[" + org(1, true, "ACME", "91X") + "," + org(2, false, "", "") + ","
                + org(3, true, "", "") + "," + org(4, true, "", "94X") + "," + org(5, true, "E", "") + ","
                + org(9, true, "I", "99X").replace("'status':'1'", "'status':'0'") + "]},'bills':["
                + String.join(",", voucher(1), voucher(9), voucher(1).replace("11.00", "12"), voucher(2), voucher(3), voucher(4),
                voucher(5), voucher(1).replace("11.00", "11")) + "]}");
        // Six of the eight bills are rejected, one message each, in the same order as the bills.
        assertEquals(Arrays.asList("税务组织W9数据不存在", "12金额合计输入错误", "无法引入非纳税主体的代扣代缴凭证。",
                ASK + "名称和纳税人识别号。", ASK + "名称。", ASK + "识别号。"), RunFile.messages(out));
        JSONArray saved = RunFile.rows(out, "tdm_withholding");
        // Only voucher(1) and its "11" variant are saved.
        assertEquals(2, saved.size());
        String values = "";
        for (String field : "billno datasource billstatus taxpayername taxpayernumber".split(" ")) {
            values += saved.getJSONObject(0).getString(field) + " ";
        }
        // billno comes from taxcode T1, and the name and number come from org 1's ACME and 91X;
        // the trailing space comes from the loop.
        assertEquals("T1 2 C ACME 91X ", values);
        assertFalse(StringUtils.isBlank(saved.getJSONObject(0).getString("sourcesys")));
    }
}
