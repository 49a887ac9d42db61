/*
 * Saves R&D apportion pay rows as user 1, who may use orgs 10 and 12, and checks the tax org,
 * start day, project and cost type rules.
 */
package kd.taxc.tdm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class RdApportionPaySaveOpTest {

    private static JSONObject save(String... bills) {
        return RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.RdApportionPaySaveOp','entity':'tdm_rd_apportion_pay','operation':'save','user':1,"
                + "'store':{'bos_user':[{'id':1,'permorgs':[{'org':10},{'org':12}]}],'bastax_taxorg':[{'id':10,'istaxpayer':true,'status':'1'},"
                + "{'id':11,'istaxpayer':true,'status':'1'},{'id':12,'status':'1'}],'bd_project':[{'id':50,'createorg':{'id':10}},"
                + "{'id':51,'createorg':{'id':11}}]},'bills':[" + String.join(",", bills) + "]}");
    }

    @Test
    void aPermittedRowIsSaved() {
        // Org 10 is a permitted taxpayer, and project 50 was created by org 10.
        JSONObject out = save("{'taxorg':{'id':10},'startdate':'2024-03-01','project':{'id':50,'enable':true,'status':'C'},"
                + "'costtype':{'id':60,'enable':true}}");
        assertEquals(Arrays.asList(), RunFile.messages(out));
        assertEquals(1, RunFile.rows(out, "tdm_rd_apportion_pay").size());
    }

    @Test
    void orgStartDayProjectAndCostTypeAreChecked() {
        // Row 1 fails on org 11, outside user 1's orgs, and on a start on the 2nd. Row 2 fails on
        // org 12, not a taxpayer. Row 3 fails on project 51, created by org 11. Row 4 fails on
        // project status A and disabled cost type 61.
        JSONObject out = save("{'taxorg':{'id':11},'startdate':'2024-03-02'}", "{'taxorg':{'id':12}}",
                "{'taxorg':{'id':10},'project':{'id':51,'enable':true,'status':'C'}}",
                "{'taxorg':{'id':10},'project':{'id':50,'enable':true,'status':'A'},'costtype':{'id':61,'enable':false}}");
        String org = "满足校验条件的税务组织不存在，请修改；";
        String project = "满足校验条件的项目编码不存在，请修改；";
        assertEquals(Arrays.asList(org, "开始日期只能选择每月1日；", org, project, project, "满足校验条件的研发人员费用类型不存在，请修改；"),
                RunFile.messages(out));
        assertEquals(0, RunFile.rows(out, "tdm_rd_apportion_pay").size());
    }
}
