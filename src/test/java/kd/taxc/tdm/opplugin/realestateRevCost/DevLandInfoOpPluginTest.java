/*
 * Runs save on land info bills and checks the org, project and stage chain, the declared-period
 * checks on change entries, and how a saved bill's entries are ordered and its area filled.
 */
package kd.taxc.tdm.opplugin.realestateRevCost;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import kd.taxc.tdm.opplugin.RunFile;

class DevLandInfoOpPluginTest {

    /**
     * Builds a bill by ids; entries is inserted as the raw entry list text.
     */
    private static String land(int id, int org, int project, int stage, String entries) {
        return String.format("{'id':%d,'org':{'id':%d},'project':{'id':%d},'stage':{'id':%d},'entryentity':[%s]}", id, org, project,
                stage, entries);
    }

    @Test
    void billsAreCheckedOrderedAndGetTheStageArea() {
        // Org 1 has an audited, enabled tax main and a Q1 2024 declaration in status C; April is
        // in status A. Bill 1 is valid, bills 2 to 4 break the org, project or stage chain, and
        // bill 5 dates an entry in declared March. Bill 6 moves stored entry 31 within Q1, bill 7
        // has two May entries, and bill 8 leaves entry 31 unchanged and passes.
        JSONObject out = RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.realestateRevCost.DevLandInfoOpPlugin','entity':'tdm_develop_land_info',"
                + "'operation':'save','store':{'tctb_tax_main':[{'orgid':1,'status':'C','enable':'1'}],"
                + "'bastax_taxproject':[{'id':10,'taxorg':{'id':1}},{'id':11,'taxorg':{'id':2}}],"
                + "'bastax_stage':[{'id':20,'taxproject':{'id':10}},{'id':21,'taxproject':{'id':11}}],"
                + "'tdm_room_info':[{'stage':{'id':20},'area':50.5},{'stage':{'id':20},'area':49.5},{'stage':{'id':21},'area':7}],"
                + "'tcvat_nsrxx':[{'org':{'id':1},'skssqq':'2024-01-01','skssqz':'2024-03-31','billstatus':'C'},"
                + "{'org':{'id':1},'skssqq':'2024-04-01','skssqz':'2024-04-30','billstatus':'A'}],"
                + "'tdm_develop_land_info':[" + land(1, 1, 10, 20, "{'id':31,'bgdjsq':'2024-02-01'}") + "]},'bills':["
                + String.join(",", land(0, 1, 10, 20, "{'bgdjsq':'2024-06-01'},{'bgdjsq':'2024-04-15'},{}"), land(0, 2, 11, 21, ""),
                land(0, 1, 11, 21, ""), land(0, 1, 10, 21, ""), land(0, 1, 10, 20, "{'bgdjsq':'2024-03-31'}"),
                land(1, 1, 10, 20, "{'id':31,'bgdjsq':'2024-03-01'}"), land(0, 1, 10, 20, "{'bgdjsq':'2024-05-05'},{'bgdjsq':'2024-05-20'}"),
                land(1, 1, 10, 20, "{'id':31,'bgdjsq':'2024-02-01'}")) + "]}");
        String declared = "登记期间数据已申报，无法登记修改信息。";
        assertEquals(Arrays.asList("该组织纳税主体未审核或不可用，请检查。", "该税务项目不属于该税务组织，请检查。",
                "该工程项目分期不属于该税务项目，请检查。", declared, declared, "该单据已存在相同变更登记属期的数据。"), RunFile.messages(out));
        // Index 0 is stored land 1, re-saved by bill 8, so index 1 is bill 1.
        JSONObject saved = RunFile.rows(out, "tdm_develop_land_info").getJSONObject(1);
        // 50.5 + 49.5 from stage 20's rooms; stage 21's 7 is not counted.
        assertEquals("100.0", saved.getString("dsjrzksmjtb"));
        // The entries are sorted by bgdjsq with the empty one first, renumbered by seq 1 to 3, and
        // given ids in that order.
        assertEquals("[{'seq':1,'id':100007},{'bgdjsq':'2024-04-15','seq':2,'id':100008},{'bgdjsq':'2024-06-01','seq':3,'id':100009}]",
                saved.getString("entryentity").replace('"', '\''));
    }
}
