/*
 * Saves imported R&D work-hour rows as user 1 against stored tax orgs, projects, cost centres and
 * one existing row 9 for person E1 on March 1–15. It checks messages, saved rows and the import
 * data source.
 */
package kd.taxc.tdm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class RdWorkHoursDetailSaveOpTest {

    /**
     * rest comes after the default taxorg, devproject and personno, so a repeated key in rest
     * replaces the default in the parsed object.
     */
    private static String row(long id, String rest, String start, String end) {
        return "{'id':" + id + ",'billcretype':'import','taxorg':{'id':10},'devproject':{'id':20},'personno':'E1'," + rest
                + "'startdate':'" + start + "','enddate':'" + end + "'}";
    }

    /**
     * Org 11 has no status and org 12 lies outside user 1's orgs. Project 21 has status A and cost
     * centre 31 is disabled.
     */
    private static JSONObject save(String... bills) {
        return RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.RdWorkHoursDetailSaveOp','entity':'tdm_rd_workhours_detail','operation':'save',"
                + "'user':1,'store':{'bos_user':[{'id':1,'permorgs':[{'org':10},{'org':11}]}],"
                + "'bastax_taxorg':[{'id':10,'org':{'id':10},'istaxpayer':true,'status':'1'},{'id':11,'org':{'id':11},'istaxpayer':true},"
                + "{'id':12,'org':{'id':12},'istaxpayer':true,'status':'1'}],"
                + "'rdesd_yfxmxx':[{'id':20,'org':{'id':10},'status':'C','enable':'1'},{'id':21,'org':{'id':10},'status':'A','enable':'1'}],"
                + "'bos_costcenter':[{'id':30,'enable':'1'},{'id':31,'enable':'0'}],'tdm_rd_workhours_detail':[{'id':9,'taxorg':{'id':10},"
                + "'devproject':{'id':20},'personno':'E1','startdate':'2024-03-01','enddate':'2024-03-15'}]},'bills':["
                + String.join(",", bills) + "]}");
    }

    @Test
    void anImportedRowIsSavedAsTemplateImport() {
        JSONObject out = save(row(1, "'costcenter':{'id':30},", "2024-04-01", "2024-04-30"));
        assertEquals(Arrays.asList(), RunFile.messages(out));
        assertEquals("模板引入", RunFile.rows(out, "tdm_rd_workhours_detail").getJSONObject(1).getString("datasource"));
    }

    @Test
    void twoSingleDayRowsOnOneDateOverlap() {
        String day = "'costcenter':{'id':30},'personno':'E3',";
        // Two one-day rows on the same date for E3 both get an overlap message, so sharing a
        // single day counts, and neither is stored.
        JSONObject out = save(row(1, day, "2024-09-02", "2024-09-02"), row(2, day, "2024-09-02", "2024-09-02"));
        assertEquals(2, RunFile.messages(out).size());
        assertEquals(1, RunFile.rows(out, "tdm_rd_workhours_detail").size());
    }

    @Test
    void importedRowsAreCheckedForOrgMonthReferencesAndOverlaps() {
        // Rows 1 to 5 each fail one or two single-row checks, with row 4 running into the next
        // year. Rows 6, 7 and 8 give the overlaps: row 6 starts on 2024-03-15, the stored row's
        // last day, and rows 7 and 8 share August 5–10.
        JSONObject out = save(row(1, "'taxorg':{'id':12},", "2024-05-01", "2024-05-31"),
                row(2, "'taxorg':{'id':11},", "2024-06-01", "2024-06-30"),
                row(3, "'costcenter':{'id':31},'devproject':{'id':21},", "2024-07-01", "2024-07-31"),
                row(4, "", "2024-04-20", "2025-04-25"),
                row(5, "", "2023-06-10", "2023-06-01"),
                row(6, "", "2024-03-15", "2024-03-31"),
                row(9, "", "2024-03-01", "2024-03-14"),
                row(7, "'personno':'E2',", "2024-08-01", "2024-08-10"),
                row(8, "'personno':'E2',", "2024-08-05", "2024-08-31"));
        String org = "税务组织不存在，请修改；";
        String overlap = "人员工号在研发项目编码录入的工时记录存在交叉，请修改；";
        assertEquals(Arrays.asList(org, org, "成本中心名称不存在，请修改；", "研发项目编码不存在，请修改；", "日期不能跨月；",
                "开始日期不得晚于结束日期；", overlap, overlap, overlap), RunFile.messages(out));
        JSONArray saved = RunFile.rows(out, "tdm_rd_workhours_detail");
        assertEquals(1, saved.size());
        // Bill 9 reuses the stored row's id and is the only row kept, its end moved to 2024-03-14.
        assertEquals("2024-03-14", saved.getJSONObject(0).getString("enddate"));
    }
}
