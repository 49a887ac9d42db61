/*
 * Saves water register bills and checks that each keeps only the entry table its sysbb calls for,
 * with the name copied from the number, and that each fault yields one error against that bill.
 */
package kd.taxc.tdm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class WaterRegisterSaveOpTest {

    private static JSONObject save(String bills) {
        return RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.WaterRegisterSaveOp','entity':'tdm_water_register','operation':'save',"
                + "'store':{'tctb_tax_main':[{'id':9,'orgid':1,'status':'C','enable':'1'}]},'bills':[" + bills + "]}");
    }

    @Test
    void eachTableKeepsOnlyItsOwnRows() {
        // Bill 1, under A, has two entryentity rows and one entryentity1 row. Bill 2, under B, has
        // no org, sysl 0.3, one entryentity row and two entryentity1 rows.
        JSONArray saved = RunFile.rows(save("{'id':1,'org':{'id':1},'number':'R1','sysbb':'A','entryentity':[{'qslcjhbl':0.1},{'qslcjhbl':0.2}],"
                + "'entryentity1':[{'zszm':{'id':5}}]},{'id':2,'number':'R2','sysbb':'B','sysl':0.3,'entryentity':[{'qslcjhbl':0.1}],"
                + "'entryentity1':[{'zszm':{'id':5}},{'zszm':{'id':6}}]}"), "tdm_water_register");
        JSONObject a = saved.getJSONObject(0);
        JSONObject b = saved.getJSONObject(1);
        assertEquals("R1", a.getString("name"));
        // A drops entryentity1; B drops entryentity, resets sysl to zero and sets wblqszjs to 1.
        assertEquals(0, a.getJSONArray("entryentity1").size());
        assertEquals(0, b.getJSONArray("entryentity").size());
        assertEquals(0, b.getBigDecimal("sysl").signum());
        assertEquals(1, b.getIntValue("wblqszjs"));
    }

    @Test
    void anOrgErrorLeavesTheNextBillChecked() {
        // The org error on bill 3 does not stop bill 4 from being checked and saved.
        JSONObject out = save("{'id':3,'org':{'id':2},'sysbb':'A'},{'id':4,'number':'R4','sysbb':'A','entryentity1':[{'zszm':{'id':5}}]}");
        assertEquals(1, out.getJSONArray("errors").size());
        JSONObject saved = RunFile.rows(out, "tdm_water_register").getJSONObject(0);
        assertEquals("R4", saved.getString("name"));
        assertEquals(0, saved.getJSONArray("entryentity1").size());
    }

    @Test
    void eachFaultStopsTheBillWithOneError() {
        // A wrong org gives level Error. Two equal 0.2 ratios under A, no entryentity1 rows under
        // B, or a repeated zszm under B each give FatalError.
        String[][] cases = {{"'org':{'id':2},'sysbb':'A'", "Error"}, {"'sysbb':'A','entryentity':[{'qslcjhbl':0.2},{'qslcjhbl':0.2}]", "FatalError"},
                {"'sysbb':'B'", "FatalError"}, {"'sysbb':'B','entryentity1':[{'zszm':{'id':5}},{'zszm':{'id':5}}]", "FatalError"}};
        for (String[] c : cases) {
            JSONObject out = save("{'id':3," + c[0] + "}");
            JSONArray errors = out.getJSONArray("errors");
            assertEquals(1, errors.size());
            assertEquals(3L, errors.getJSONObject(0).getLongValue("pk"));
            assertEquals(c[1], errors.getJSONObject(0).getString("level"));
        }
    }
}
