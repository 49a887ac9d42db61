/*
 * Runs the house-info delete plugin on info FC01 and checks that rentals pointing at that info go
 * with it on delete but stay under any other operation.
 */
package kd.taxc.tdm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class FcsRentalDeleteOpTest {

    /**
     * Rentals 11 and 12 point at info 1 and rental 13 at info 2, so deleting bill 1 should leave
     * only rental 13.
     */
    private static final String STORE = "'store':{'tdm_fcs_basic_info':[{'id':1,'number':'FC01'},{'id':2,'number':'FC02'}],"
            + "'tdm_house_rental':[{'id':11,'houserentalinfo':{'id':1}},{'id':12,'houserentalinfo':{'id':1}},{'id':13,'houserentalinfo':{'id':2}}]}";

    @Test
    void deletingHouseInfoDeletesItsRentals() {
        JSONObject out = RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.FcsRentalDeleteOp','entity':'tdm_fcs_basic_info','operation':'delete',"
                + STORE + ",'bills':[{'id':1,'number':'FC01'}]}");
        assertTrue(out.getBooleanValue("success"));
        JSONArray rentals = RunFile.rows(out, "tdm_house_rental");
        assertEquals(1, rentals.size());
        assertEquals(13L, rentals.getJSONObject(0).getLongValue("id"));
        // The basic-info store drops from two rows to one.
        assertEquals(1, RunFile.rows(out, "tdm_fcs_basic_info").size());
    }

    @Test
    void otherOperationsLeaveRentalsAlone() {
        JSONObject out = RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.FcsRentalDeleteOp','entity':'tdm_fcs_basic_info','operation':'save',"
                + STORE + ",'bills':[{'id':1,'number':'FC01'}]}");
        // Under the save operation all three rentals remain.
        assertEquals(3, RunFile.rows(out, "tdm_house_rental").size());
    }
}
