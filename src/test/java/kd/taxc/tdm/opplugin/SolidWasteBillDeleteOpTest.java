/*
 * Deletes two solid waste bills as user 9 and checks that the store empties and one operation log
 * row is written per bill.
 */
package kd.taxc.tdm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class SolidWasteBillDeleteOpTest {

    @Test
    void eachDeletedBillIsLogged() {
        // The same array seeds the store and lists the bills to delete.
        String bills = "[{'id':1,'billno':'GF01'},{'id':2,'billno':'GF02'}]";
        JSONObject out = RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.SolidWasteBillDeleteOp','entity':'tdm_solid_waste_info','operation':'delete',"
                + "'user':9,'store':{'tdm_solid_waste_info':" + bills + "},'bills':" + bills + "}");
        assertEquals(0, RunFile.rows(out, "tdm_solid_waste_info").size());
        JSONArray logs = RunFile.rows(out, "bos_operationlog");
        assertEquals(2, logs.size());
        // The second log row names the second bill, GF02, and records the deleting user, the
        // bill's entity and the fixed app id.
        JSONObject log = logs.getJSONObject(1);
        assertEquals("编号GF02，删除成功", log.getString("opdescription"));
        assertEquals("删除", log.getString("opname"));
        assertEquals("ccxws", log.getString("appid"));
        assertEquals("tdm_solid_waste_info", log.getString("entity"));
        assertEquals(9L, log.getLongValue("user"));
    }
}
