/*
 * Imports tdm_develop_land_info rows and checks the stage and project lookups by number before the
 * licence check.
 */
package kd.taxc.tdm.opplugin.realestateRevCost;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import kd.taxc.tdm.opplugin.RunFile;

class DevLandInfoImportPluginTest {

    @Test
    void stageAndProjectAreCheckedThenLicenceRefuses() {
        // %s fills the project number and then the stage number.
        String land = "{'org':{'number':'L1'},'project':{'number':'P%s'},'stage':{'number':'S%s'},'entryentity':[]}";
        // Bill 1 names stage S9, which is not stored, and bill 2 pairs stage S1 with P2, although
        // S1 belongs to P1. Bill 3 passes both lookups but org L1 has no licence, so nothing is
        // saved.
        JSONObject out = RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.realestateRevCost.DevLandInfoImportPlugin',"
                + "'entity':'tdm_develop_land_info','store':{'bastax_taxorg':[{'id':1,'org':{'number':'L1'}}],"
                + "'bastax_stage':[{'id':20,'number':'S1','taxproject':{'id':10,'number':'P1'}}]},'bills':["
                + String.format(land, 1, 9) + "," + String.format(land, 2, 1) + "," + String.format(land, 1, 1) + "]}");
        assertEquals(Arrays.asList("此工程项目分期编码在系统中不存在，请检查。", "此工程项目分期与填写的税务项目不匹配，请检查。",
                "组织“L1”未获得当前应用的许可，无法引入数据。"), RunFile.messages(out));
        assertEquals(0, RunFile.rows(out, "tdm_develop_land_info").size());
    }
}
