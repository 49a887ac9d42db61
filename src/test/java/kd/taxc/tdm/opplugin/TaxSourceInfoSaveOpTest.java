/*
 * Saves house tax source bills with exemption ledger rows. It checks the tax org, that each row
 * starts on 1 January and ends on 31 December, that start precedes end, and that rows do not
 * overlap.
 */
package kd.taxc.tdm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class TaxSourceInfoSaveOpTest {

    private static JSONObject save(String bills) {
        return RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.TaxSourceInfoSaveOp','entity':'tdm_fcs_basic_info','operation':'save',"
                + "'store':{'tctb_tax_main':[{'id':9,'orgid':1,'status':'C','enable':'1'}]},'bills':[" + bills + "]}");
    }

    /**
     * A null end leaves the 'end' key out, giving an open-ended row.
     */
    private static String row(String start, String end) {
        return "{'start':'" + start + "'" + (end == null ? "" : ",'end':'" + end + "'") + "}";
    }

    @Test
    void wholeYearLedgerIsSavedForAnAuditedOrgOnly() {
        // Rows need not be in date order and may be open-ended; only bill 2, whose org 2 has no
        // tax main row, is rejected.
        JSONObject out = save("{'id':1,'org':{'id':1},'entryentity':[" + row("2024-01-01", null) + "," + row("2023-01-01", "2023-12-31")
                + "]},{'id':2,'org':{'id':2},'entryentity':[" + row("2023-01-01", "2023-12-31") + "]}");
        assertEquals(Arrays.asList("当前税务组织未审核或不可用，无法执行当前操作。"), RunFile.messages(out));
        assertEquals(1, RunFile.rows(out, "tdm_fcs_basic_info").size());
    }

    @Test
    void ledgerRowsMustRunFromJanuaryToDecemberWithoutOverlap() {
        // Bill 2 has no org and is not flagged for it. Its open row from 2023 overlaps the 2024
        // row, while its row with no start raises nothing. Bill 3's middle row ends before it
        // starts.
        JSONObject out = save("{'id':4,'org':{'id':2}},{'id':1,'org':{'id':1},'entryentity':[" + row("2023-02-01", "2023-11-30") + "]},"
                + "{'id':2,'entryentity':[{'end':'2022-12-31'}," + row("2023-01-01", null) + "," + row("2024-01-01", "2024-12-31") + "]},"
                + "{'id':3,'entryentity':[" + row("2022-01-01", "2022-12-31") + "," + row("2024-01-01", "2023-12-31") + ","
                + row("2025-01-01", "2025-06-30") + "]}");
        assertEquals(Arrays.asList("当前税务组织未审核或不可用，无法执行当前操作。", "减免登记台账第1行,减免起始时间只能选择1月1日。",
                "减免登记台账第1行,减免终止时间只能选择12月31日。", "第2行与第3行的时间段重叠，请修改。", "减免登记台账第2行,减免起止时间录入有误，请修改。",
                "减免登记台账第3行,减免终止时间只能选择12月31日。"), RunFile.messages(out));
        assertEquals(0, RunFile.rows(out, "tdm_fcs_basic_info").size());
    }
}
