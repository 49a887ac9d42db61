/*
 * Runs costitemcopyto and checks that the destination orgs' items are replaced by copies of the
 * source org's items.
 */
package kd.taxc.tdm.opplugin.realestateRevCost;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import kd.taxc.tdm.opplugin.RunFile;

class CostItemCopyToOpTest {

    @Test
    void destOrgItemsAreReplacedByCopies() {
        // destOrgId is a comma list, so "2,3" names two orgs. Org 2's preset item X is replaced,
        // and the single empty bill only triggers the operation.
        JSONObject out = RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.realestateRevCost.CostItemCopyToOp','entity':'tdm_cost_item',"
                + "'operation':'costitemcopyto','option':{'srcOrgId':'1','destOrgId':'2,3'},'store':{'tdm_cost_item':["
                + "{'id':1,'org':{'id':1},'number':'A'},{'id':2,'org':{'id':1},'number':'B'},"
                + "{'id':3,'org':{'id':2},'number':'X','ispreset':true}]},'bills':[{}]}");
        StringBuilder items = new StringBuilder();
        RunFile.rows(out, "tdm_cost_item").forEach(i -> items.append(((JSONObject) i).getJSONObject("org").getString("id"))
                .append(((JSONObject) i).getString("number")).append(' '));
        // X is gone, and orgs 2 and 3 each get copies of A and B next to org 1's originals.
        assertEquals("1A 1B 2A 2B 3A 3B ", items.toString());
    }
}
