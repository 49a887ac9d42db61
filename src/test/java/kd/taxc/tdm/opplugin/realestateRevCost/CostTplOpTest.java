/*
 * Runs save and enable on cost report templates and checks that one org and tax project can hold
 * only one enabled template.
 */
package kd.taxc.tdm.opplugin.realestateRevCost;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import kd.taxc.tdm.opplugin.RunFile;

class CostTplOpTest {

    private static final String ONE_ENABLED = "相同“创建组织”、“税务项目”下，仅能存在一条可用状态的成本报表模板。";

    /**
     * A template fragment with tax project 2; passing "" instead gives a template with no project.
     */
    private static final String P2 = "'taxproject':{'id':2},";

    private static String tpl(int id, String project, int enable) {
        return "{'id':" + id + ",'createorg':{'id':1}," + project + "'enable':'" + enable + "'}";
    }

    /**
     * The store holds template 1 (org 1, project 2, enabled) and template 3 (org 1, no project,
     * enabled).
     */
    private static JSONObject run(String operation, String... bills) {
        return RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.realestateRevCost.CostTplOp','entity':'tdm_cost_report_tpl','operation':'"
                + operation + "','store':{'tdm_cost_report_tpl':[" + tpl(1, P2, 1) + "," + tpl(3, "", 1) + "]},'bills':["
                + String.join(",", bills) + "]}");
    }

    @Test
    void oneEnabledTemplatePerOrgAndTaxProject() {
        // Template 4 clashes with 1, and template 5 clashes with 3 because a missing project still
        // forms a key. Template 1 is itself, 6 is disabled, and 7 has project 8.
        JSONObject out = run("save", tpl(4, P2, 1), tpl(5, "", 1), tpl(1, P2, 1), tpl(6, P2, 0), tpl(7, "'taxproject':{'id':8},", 1));
        assertEquals(Arrays.asList(ONE_ENABLED, ONE_ENABLED), RunFile.messages(out));
        // Stored 1 and 3 plus saved 6 and 7.
        assertEquals(4, RunFile.rows(out, "tdm_cost_report_tpl").size());

        // Only template 9 is reported, and its pk is carried by the error.
        out = run("enable", tpl(9, P2, 0), tpl(10, P2, 1));
        assertEquals(Arrays.asList(ONE_ENABLED), RunFile.messages(out));
        assertEquals(9L, out.getJSONArray("errors").getJSONObject(0).getLongValue("pk"));
    }
}
