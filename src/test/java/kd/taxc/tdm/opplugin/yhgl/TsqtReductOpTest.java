/*
 * Saves tdm_tsqt_reduct bills against a store holding record 9 for org 1 in January 2024. It
 * checks the whole-month rule, the nonzero-amount rule and overlap with stored data.
 */
package kd.taxc.tdm.opplugin.yhgl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import kd.taxc.tdm.opplugin.RunFile;

class TsqtReductOpTest {

    /**
     * tail is appended after every field, so a second 'org' in it sets a different org for that
     * bill.
     */
    private static String bill(String start, String end, int amount, String tail) {
        return "{'org':{'id':1},'startdate':'" + start + "','enddate':'" + end + "','zzjytysb':" + amount
                + ",'djsybnysry':0,'jdlkpkrk':0" + tail + "}";
    }

    private static JSONObject save(String... bills) {
        return RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.yhgl.TsqtReductOp','entity':'tdm_tsqt_reduct','operation':'save',"
                + "'store':{'tdm_tsqt_reduct':[" + bill("2024-01-01", "2024-01-31", 1, ",'id':9") + "]},'bills':["
                + String.join(",", bills) + "]}");
    }

    @Test
    void aWholeMonthIsSaved() {
        // 2024 is a leap year, so 02-01 to 02-29 is a whole month.
        JSONObject out = save(bill("2024-02-01", "2024-02-29", 3, ""));
        assertEquals(Arrays.asList(), RunFile.messages(out));
        assertEquals(2, RunFile.rows(out, "tdm_tsqt_reduct").size());
    }

    @Test
    void monthAmountsAndOverlapsAreChecked() {
        // Bills 1 to 3 are not whole months (ending on the 30th, starting on the 2nd, spanning a
        // year), and bill 4 has all amounts 0. Bill 5 repeats record 9's month under a new id,
        // bill 6 updates record 9 to 7, and bill 7 is org 2, which the missing sixth message
        // shows.
        JSONObject out = save(bill("2024-03-01", "2024-03-30", 1, ""), bill("2024-04-02", "2024-04-30", 1, ""),
                bill("2024-05-01", "2025-05-31", 1, ""), bill("2024-06-01", "2024-06-30", 0, ""),
                bill("2024-01-01", "2024-01-31", 1, ""), bill("2024-01-01", "2024-01-31", 7, ",'id':9"),
                bill("2024-01-01", "2024-01-31", 1, ",'org':{'id':2}"));
        String month = "请选择一个完整月份";
        assertEquals(Arrays.asList(month, month, month, "定额扣除标准金额数据不为0", "当前组织在该期间已存在特定群体减免数据，请勿重复录入。"),
                RunFile.messages(out));
        assertEquals("FatalError", out.getJSONArray("errors").getJSONObject(0).getString("level"));
        JSONArray rows = RunFile.rows(out, "tdm_tsqt_reduct");
        // Record 9 and bill 7 remain; no rejected bill is stored.
        assertEquals(2, rows.size());
        assertEquals(7L, rows.getJSONObject(0).getLongValue("zzjytysb"));
    }
}
