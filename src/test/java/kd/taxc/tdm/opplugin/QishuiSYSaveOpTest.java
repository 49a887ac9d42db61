/*
 * Runs the QishuiSYSaveOp save through RunFile on one tdm_qishui_sy bill whose billno is "old",
 * then checks that the stored row's billno equals the number of its synumber reference.
 */
package kd.taxc.tdm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class QishuiSYSaveOpTest {

    @Test
    void billnoIsTakenFromTheTaxSourceNumber() {
        JSONObject out = RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.QishuiSYSaveOp','entity':'tdm_qishui_sy','operation':'save',"
                + "'bills':[{'billno':'old','synumber':{'id':7,'number':'QS-2024-07'}}]}");
        assertEquals("QS-2024-07", RunFile.rows(out, "tdm_qishui_sy").getJSONObject(0).getString("billno"));
    }
}
