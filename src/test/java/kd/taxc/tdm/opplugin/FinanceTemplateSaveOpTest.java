/*
 * Saves three finance templates and checks that a bill with no entry rows or with repeated entry
 * numbers is rejected, leaving only bill 3 stored.
 */
package kd.taxc.tdm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class FinanceTemplateSaveOpTest {

    @Test
    void templatesNeedRowsWithUniqueNumbers() {
        JSONObject out = RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.FinanceTemplateSaveOp','entity':'tdm_finance_template','operation':'save',"
                + "'bills':[{'id':1,'entryentity':[]},{'id':2,'entryentity':[{'number':'A'},{'number':'B'},{'number':'A'},{'number':'B'}]},"
                + "{'id':3,'entryentity':[{'number':'A'},{'number':'B'}]}]}");
        // Bill 2 repeats A and B twice each yet gets one message per repeated number.
        assertEquals(Arrays.asList("请至少录入一行分录。", "分录存在相同的编码：A。", "分录存在相同的编码：B。"), RunFile.messages(out));
        assertEquals(3L, RunFile.rows(out, "tdm_finance_template").getJSONObject(0).getLongValue("id"));
    }
}
