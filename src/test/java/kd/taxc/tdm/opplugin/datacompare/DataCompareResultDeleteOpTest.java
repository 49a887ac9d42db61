/*
 * Runs the delete operation on two compare results and checks which detail rows go with them.
 */
package kd.taxc.tdm.opplugin.datacompare;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import kd.taxc.tdm.opplugin.RunFile;

class DataCompareResultDeleteOpTest {

    @Test
    void deletingResultsDeletesTheirDetailsOfTheirScheme() {
        String results = "[{'id':101,'scheme':{'id':7}},{'id':102,'scheme':{'id':8}}]";
        // Details 1 and 2 match result 101 and its scheme 7, and detail 4 matches 102 with scheme
        // 8. Detail 3 belongs to 101 but has scheme 8, and detail 5 belongs to result 103, which
        // is not deleted.
        JSONObject out = RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.datacompare.DataCompareResultDeleteOp','entity':'tdm_data_compare_result',"
                + "'operation':'delete','store':{'tdm_data_compare_result':" + results + ",'tdm_data_compare_detail':["
                + "{'id':1,'result':{'id':101},'scheme':{'id':7}},{'id':2,'result':{'id':101},'scheme':{'id':7}},{'id':3,'result':{'id':101},'scheme':{'id':8}},"
                + "{'id':4,'result':{'id':102},'scheme':{'id':8}},{'id':5,'result':{'id':103},'scheme':{'id':7}}]},'bills':" + results + "}");
        assertEquals(0, RunFile.rows(out, "tdm_data_compare_result").size());
        JSONArray details = RunFile.rows(out, "tdm_data_compare_detail");
        // Only details whose result and scheme both match a deleted result are removed, which
        // leaves 3 and 5.
        assertEquals(2, details.size());
        assertEquals(3L, details.getJSONObject(0).getLongValue("id"));
        assertEquals(5L, details.getJSONObject(1).getLongValue("id"));
    }
}
