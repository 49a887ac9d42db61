/*
 * Saves imported R&D apportion rows as a given user, against stored users, tax orgs, projects,
 * cost centres, share types and one existing row 9 for March 1–15. It checks messages, saved rows
 * and the data source set on import.
 */
package kd.taxc.tdm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class ProApportionDetailSaveOpTest {

    /**
     * User 1 may use orgs 10 and 11, user 2 all orgs. Only orgs 10 and 12 are taxpayers, and
     * project 21, cost centre 31 and share type 41 are disabled.
     */
    private static final String STORE = "'store':{'bos_user':[{'id':1,'permorgs':[{'org':10},{'org':11}]},{'id':2,'allorgperm':true}],"
            + "'bastax_taxorg':[{'id':10,'org':{'id':10},'istaxpayer':true,'status':'1'},{'id':11,'org':{'id':11},'status':'1'},"
            + "{'id':12,'org':{'id':12},'istaxpayer':true,'status':'1'}],"
            + "'rdesd_yfxmxx':[{'id':20,'org':{'id':10},'status':'C','enable':'1'},{'id':21,'org':{'id':10},'status':'C','enable':'0'}],"
            + "'bos_costcenter':[{'id':30,'enable':'1'},{'id':31,'enable':'0'}],'rdesd_share_type':[{'id':40,'enable':'1'},{'id':41,'enable':'0'}],"
            + "'tdm_pro_apportion_detail':[{'id':9,'taxorg':{'id':10},'devproject':{'id':20},'costcenter':{'id':30},'sharetype':{'id':40},"
            + "'startdate':'2024-03-01','enddate':'2024-03-15'}]}";

    /**
     * costCenter is spliced in as a whole fragment with its trailing comma, so an empty string
     * leaves the cost centre out.
     */
    private static String row(long id, long org, long project, String costCenter, long shareType, String start, String end) {
        return "{'id':" + id + ",'billcretype':'import','taxorg':{'id':" + org + "},'devproject':{'id':" + project + "},"
                + costCenter + "'sharetype':{'id':" + shareType + "},'startdate':'" + start + "','enddate':'" + end + "'}";
    }

    private static JSONObject save(long user, String... bills) {
        return RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.ProApportionDetailSaveOp','entity':'tdm_pro_apportion_detail',"
                + "'operation':'save','user':" + user + "," + STORE + ",'bills':[" + String.join(",", bills) + "]}");
    }

    @Test
    void anImportedRowIsSavedAsTemplateImport() {
        JSONObject out = save(2, row(1, 10, 20, "'costcenter':{'id':30},", 40, "2024-04-01", "2024-04-30"));
        assertEquals(Arrays.asList(), RunFile.messages(out));
        // Index 1 is the new row, since stored row 9 comes first.
        assertEquals("模板引入", RunFile.rows(out, "tdm_pro_apportion_detail").getJSONObject(1).getString("datasource"));
    }

    @Test
    void importedRowsAreCheckedForOrgMonthReferencesAndOverlaps() {
        String cc = "'costcenter':{'id':30},";
        // Row 2 fails on org 12, which user 1 lacks, and row 3 on org 11, which is not a taxpayer.
        // Row 4 spans April into May, row 5 ends before it starts, and row 6 raises three
        // reference messages.
        JSONObject out = save(1, row(1, 10, 20, cc, 40, "2024-04-01", "2024-04-30"),
                row(2, 12, 20, cc, 40, "2024-05-01", "2024-05-31"),
                row(3, 11, 20, cc, 40, "2024-06-01", "2024-06-30"),
                row(4, 10, 20, "", 40, "2024-04-20", "2024-05-02"),
                row(5, 10, 20, "", 40, "2024-06-10", "2024-06-01"),
                row(6, 10, 21, "'costcenter':{'id':31},", 41, "2024-07-01", "2024-07-31"),
                row(7, 10, 20, cc, 40, "2024-03-15", "2024-03-31"),
                row(8, 10, 20, "", 40, "2024-08-01", "2024-08-10"),
                row(9, 10, 20, cc, 40, "2024-03-01", "2024-03-14"),
                row(10, 10, 20, "", 40, "2024-08-10", "2024-08-31"));
        String org = "税务组织不存在，请修改；";
        String overlap = "成本中心在研发项目编码录入的权重记录存在交叉，请修改；";
        // The three overlap messages come after all single-row ones; rows 8 and 10 share the day
        // 2024-08-10.
        assertEquals(Arrays.asList(org, org, "日期不能跨月；", "开始日期不得晚于结束日期；", "研发项目编码不存在，请修改；",
                "成本中心名称不存在，请修改；", "分摊类型不存在，请修改；", overlap, overlap, overlap), RunFile.messages(out));
        JSONArray saved = RunFile.rows(out, "tdm_pro_apportion_detail");
        assertEquals(2, saved.size());
        // Bill 9 carries the stored row's id, so the first stored row now ends on 2024-03-14.
        assertEquals("2024-03-14", saved.getJSONObject(0).getString("enddate"));
    }
}
