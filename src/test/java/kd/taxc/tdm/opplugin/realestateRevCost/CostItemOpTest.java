/*
 * Runs the delete operation on three cost items with and without the fromcopyto option, and checks
 * that preset items are kept unless the delete comes from a copy.
 */
package kd.taxc.tdm.opplugin.realestateRevCost;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import kd.taxc.tdm.opplugin.RunFile;

class CostItemOpTest {

    private static JSONObject delete(String option) {
        // ispreset true and '1' both count as preset, so only item 3 is deletable without the
        // option.
        String items = "[{'id':1,'ispreset':true},{'id':2,'ispreset':'1'},{'id':3,'ispreset':false}]";
        return RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.realestateRevCost.CostItemOp','entity':'tdm_cost_item',"
                + "'operation':'delete','option':{" + option + "},'store':{'tdm_cost_item':" + items + "},'bills':" + items + "}");
    }

    @Test
    void presetItemsAreDeletedOnlyWhenCopyingTo() {
        JSONObject out = delete("");
        // One message for each of the two preset items, and both stay.
        assertEquals(Arrays.asList("预设数据不可删除。", "预设数据不可删除。"), RunFile.messages(out));
        assertEquals(2, RunFile.rows(out, "tdm_cost_item").size());
        // With fromcopyto 'true', all three items are deleted.
        assertEquals(0, RunFile.rows(delete("'fromcopyto':'true'"), "tdm_cost_item").size());
    }
}
