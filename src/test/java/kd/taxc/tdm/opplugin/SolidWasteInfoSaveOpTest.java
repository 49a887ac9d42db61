/*
 * Saves four solid waste bills and checks the tax org, that no amount is negative, and that csl
 * minus zhlyl, zcl and czl is not negative.
 */
package kd.taxc.tdm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class SolidWasteInfoSaveOpTest {

    @Test
    void quantitiesAreCheckedAfterTheOrg() {
        // Bill 1 nets 10-4-3-3 = 0 and is saved. Bill 2 has no org and gets all four
        // negative-amount lines in one message. Bill 3 nets 1-2 = -1, its unset amounts taken as
        // zero.
        JSONObject out = RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.SolidWasteInfoSaveOp','entity':'tdm_solid_waste_info','operation':'save',"
                + "'store':{'tctb_tax_main':[{'id':9,'orgid':1,'status':'C','enable':'1'}]},"
                + "'bills':[{'id':4,'org':{'id':2},'csl':1},{'id':1,'org':{'id':1},'csl':10,'zhlyl':4,'zcl':3,'czl':3},"
                + "{'id':2,'csl':-1,'zhlyl':-1,'zcl':-1,'czl':-1},{'id':3,'org':{'id':1},'csl':1,'zcl':2}]}");
        assertEquals(Arrays.asList("当前税务组织未审核或不可用，无法执行当前操作", "\t\n“产生量”不能小于0。\n“综合利用量”不能小于0。\n“贮存量”不能小于0。\n“处置量”不能小于0。\n",
                "\t\n排放量（产生量-综合利用量-贮存量-处置量）不能小于0。\n"), RunFile.messages(out));
        JSONArray saved = RunFile.rows(out, "tdm_solid_waste_info");
        assertEquals(1, saved.size());
        assertEquals(1L, saved.getJSONObject(0).getLongValue("id"));
    }
}
