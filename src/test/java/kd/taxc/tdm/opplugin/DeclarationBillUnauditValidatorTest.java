/*
 * Unaudits two export declarations and expects only the one with a written-off quantity to be
 * refused.
 */
package kd.taxc.tdm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class DeclarationBillUnauditValidatorTest {

    @Test
    void writtenOffBillsCannotBeUnaudited() {
        // Bill 1 has one row with written-off quantity 5, and bill 2 has only zero quantities. The
        // same rows fill both the store and the bills.
        String bills = "[{'id':1,'billno':'BG01','entryentity':[{'id':11,'writeoffqty':0},{'id':12,'writeoffqty':5}]},"
                + "{'id':2,'billno':'BG02','entryentity':[{'id':21,'writeoffqty':0}]}]";
        JSONObject out = RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.DeclarationBillUnauditValidator','entity':'tdm_export_declaration',"
                + "'operation':'unaudit','store':{'tdm_export_declaration':" + bills + "},'bills':" + bills + "}");
        // A single message, on bill 1, shows that zero quantities pass.
        assertEquals(Collections.singletonList("已存在核销数量，不能反审核。"), RunFile.messages(out));
        assertEquals(1L, out.getJSONArray("errors").getJSONObject(0).getLongValue("pk"));
    }
}
