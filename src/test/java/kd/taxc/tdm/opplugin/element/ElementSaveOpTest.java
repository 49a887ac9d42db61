/*
 * Saves tdm_element bills and checks how each element's typevalue is written to the resultshow of
 * the stored risk definitions whose entries link that element. Each definitions call starts from a
 * fresh store where every resultshow is "0".
 */
package kd.taxc.tdm.opplugin.element;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import kd.taxc.tdm.opplugin.RunFile;

class ElementSaveOpTest {

    /**
     * Saves the chosen element with typevalue and element 7 with the opposite value. Definitions 1
     * (elements 5, 6), 2 (6), 3 (5) and 4 (7) are stored.
     */
    private static JSONArray definitions(long element, boolean typevalue) {
        JSONObject out = RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.element.ElementSaveOp','entity':'tdm_element','operation':'save',"
                + "'store':{'tdm_risk_definition':[{'id':1,'resultshow':'0','entryentity':[{'element':{'id':5}},{'element':{'id':6}}]},"
                + "{'id':2,'resultshow':'0','entryentity':[{'element':{'id':6}}]},{'id':3,'resultshow':'0','entryentity':[{'element':{'id':5}}]},"
                + "{'id':4,'resultshow':'0','entryentity':[{'element':{'id':7}}]}]},"
                + "'bills':[{'id':" + element + ",'typevalue':" + typevalue + "},{'id':7,'typevalue':" + !typevalue + "}]}");
        assertEquals(2, RunFile.rows(out, "tdm_element").size());
        return RunFile.rows(out, "tdm_risk_definition");
    }

    @Test
    void linkedRiskDefinitionsShowTheElementsResultType() {
        // Element 5 true gives definitions 1 and 3 "2", element 7 false gives definition 4 "1",
        // and definition 2 links neither and stays "0".
        JSONArray shown = definitions(5, true);
        assertEquals("2", shown.getJSONObject(0).getString("resultshow"));
        assertEquals("0", shown.getJSONObject(1).getString("resultshow"));
        assertEquals("2", shown.getJSONObject(2).getString("resultshow"));
        assertEquals("1", shown.getJSONObject(3).getString("resultshow"));
        // Element 6 false sets definitions 1 and 2 to "1", and definition 3 links only element 5,
        // so it stays "0".
        shown = definitions(6, false);
        assertEquals("1", shown.getJSONObject(0).getString("resultshow"));
        assertEquals("1", shown.getJSONObject(1).getString("resultshow"));
        assertEquals("0", shown.getJSONObject(2).getString("resultshow"));
    }
}
