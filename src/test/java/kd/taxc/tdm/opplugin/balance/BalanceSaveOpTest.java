/*
 * Runs the save operation for tdm_balance_adjust and checks the amount sign from isadjust: '1'
 * forces a negative amount, and a blank isadjust becomes "0" and forces a positive one.
 */
package kd.taxc.tdm.opplugin.balance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import kd.taxc.tdm.opplugin.RunFile;

class BalanceSaveOpTest {

    @Test
    void adjustmentsAreNegativeAndOtherAmountsPositive() {
        // 100 with '1' becomes -100, and -50.5 with ' ' becomes 50.5 with isadjust "0". An
        // adjustment with no amount stays without one.
        JSONObject out = RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.balance.BalanceSaveOp','entity':'tdm_balance_adjust','operation':'save',"
                + "'bills':[{'isadjust':'1','amount':100},{'isadjust':' ','amount':-50.5},{'isadjust':'1'}]}");
        JSONArray rows = RunFile.rows(out, "tdm_balance_adjust");
        assertEquals("-100", rows.getJSONObject(0).getString("amount"));
        assertEquals("0", rows.getJSONObject(1).getString("isadjust"));
        assertEquals("50.5", rows.getJSONObject(1).getString("amount"));
        assertNull(rows.getJSONObject(2).get("amount"));
    }
}
