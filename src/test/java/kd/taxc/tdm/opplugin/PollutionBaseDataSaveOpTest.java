/*
 * Saves pollution base data against one tax org whose tax card lists licence PW1 and codes 101,
 * 102 and 104, plus code tables and one stored row P3. It checks messages and saved rows; the bill
 * helper stamps org O1 and number P plus the id.
 */
package kd.taxc.tdm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class PollutionBaseDataSaveOpTest {

    /**
     * A shared April 2024 fragment naming W1, which table 301 lists; the stored row P3 uses it
     * with the start moved to 2024-03-01.
     */
    private static final String WATER = "'wrwlb':{'number':'101'},'swrwzl':{'number':'301'},'wrwmc':{'number':'W1','name':'铅'},"
            + "'startdate':'2024-04-01','enddate':'2024-04-30'";

    private static JSONObject save(String... bills) {
        return RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.PollutionBaseDataSaveOp','entity':'tdm_pollution_basedata','operation':'save',"
                + "'store':{'bastax_taxorg':[{'id':1,'org':{'id':1,'number':'O1'}}],'tctb_tax_main':[{'id':9,'orgid':1,"
                + "'hjbhs_entity':[{'hjbhs_number':'PW1','hjbhs_pollutanttype':'101,102,104','hjbhs_cshygc':true}]}],'tpo_hbs_bizdef':["
                + "{'number':'WRWZL','entry_detail':[{'subnumber':'101'},{'subnumber':'102'},{'subnumber':'103','projectname':'噪声'},{'subnumber':'104'}]},"
                + "{'number':'301','entry_detail':[{'subnumber':'W1'}]},{'number':'104','entry_detail':[{'subnumber':'40404'}]}],"
                + "'tdm_pollution_basedata':[{'id':9,'org':{'number':'O1'},'number':'P3'," + WATER.replace("04-01", "03-01") + "}]},'bills':["
                + String.join(",", bills) + "]}");
    }

    private static String bill(long id, String fields) {
        return "{'id':" + id + ",'org':{'id':1,'number':'O1'},'number':'P" + id + "'," + fields + "}";
    }

    @Test
    void dataIsSavedWithItsPollutantNameUnlessItRepeats() {
        // Bill 3 shares number P3 and an overlapping period with stored row 9. The last bill keeps
        // bill 1's number P1 with only its id changed to 4. Those two give the duplicate messages.
        JSONObject out = save(bill(1, WATER + ",'pwxkznum':{'number':'PW1'}"), bill(3, WATER),
                bill(2, "'wrwlb':{'number':'104'},'wrwmc':{'number':'40404','name':'其他'},'wrwpfljsff':{'number':'206'},'qtgtfw':'矿渣'"),
                bill(1, WATER).replace("'id':1", "'id':4"));
        assertEquals(Arrays.asList("已存在相同数据，请确认当前录入的信息。", "已存在相同数据，请确认当前录入的信息。"), RunFile.messages(out));
        JSONArray saved = RunFile.rows(out, "tdm_pollution_basedata");
        assertEquals(3, saved.size());
        // The stored row stays first. Bill 1 takes its name from the W1 entry's name, and bill 2
        // in category 104 takes it from qtgtfw.
        assertEquals("铅", saved.getJSONObject(1).getString("wrwname"));
        assertEquals("矿渣", saved.getJSONObject(2).getString("wrwname"));
    }

    @Test
    void placeDatesCategoryTaxCardAndNamesAreChecked() {
        // Bill 5 raises the first five messages: longitude 181, start on the 2nd, end not a month
        // end, end before start, name X absent from table 301. Bill 6 then raises one, bill 7 four
        // and bill 8 two, in bill order.
        JSONObject out = save(bill(5, WATER.replace("W1", "X").replace("04-01", "05-02").replace("04-30", "04-15") + ",'jingdu':181"),
                bill(6, "'wrwlb':{'number':'103'},'wrwmc':{'number':'408'},'wrwpfljsff':{'number':'201'}"),
                bill(7, "'wrwlb':{'number':'102'},'swrwzl':{'number':'301'},'wrwmc':{'number':'W1'},'wrwpfljsff':{'number':'206'},"
                        + "'pwxkznum':{'number':'PW2'}"),
                bill(8, "'wrwlb':{'number':'105'},'wrwmc':{'number':'407'},'hygcpfwrwmc':'H'"));
        assertEquals(Arrays.asList("“经度-度”需要录入[0-180]内的整数。", "税款所属期起必须是月初1号。", "税款所属期止必须是月末最后1天。",
                "税源有效期止的时间应晚于税源有效期起的时间。", "当前填列的污染物名称不属于第一类水污染物", "税种卡片未包含噪声",
                "污染物种类不是水污染物，请重新选择", "当前选择的污染物名称不属于大气污染物", "当前组织的税种卡片没有该排污许可证编号",
                "只有104固体废物的污染物排放量计算方法编码为206", "非法的污染物类别编码：105", "确认当前选择的污染物种类及污染物名称"),
                RunFile.messages(out));
    }
}
