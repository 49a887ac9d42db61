/*
 * Saves tdm_recording bills and checks that the amount sign follows isadjust: '1' keeps it
 * negative, and a missing isadjust becomes "0" with a positive amount.
 */
package kd.taxc.tdm.opplugin.recording;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import kd.taxc.tdm.opplugin.RunFile;

class RecordingSaveOpTest {

    @Test
    void adjustmentsAreNegativeAndOtherAmountsPositive() {
        // -100 with '1' stays -100, and -20 without isadjust becomes 20 with isadjust "0".
        JSONObject out = RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.recording.RecordingSaveOp','entity':'tdm_recording','operation':'save',"
                + "'bills':[{'isadjust':'1','amount':-100},{'amount':-20}]}");
        JSONArray rows = RunFile.rows(out, "tdm_recording");
        assertEquals("-100", rows.getJSONObject(0).getString("amount"));
        assertEquals("0", rows.getJSONObject(1).getString("isadjust"));
        assertEquals("20", rows.getJSONObject(1).getString("amount"));
    }
}
