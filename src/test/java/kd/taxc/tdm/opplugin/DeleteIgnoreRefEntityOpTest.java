/*
 * Deletes land and house base info, and expects records still linked to the other kind to be kept
 * with a message, while unlinked records and records of other entities are deleted.
 */
package kd.taxc.tdm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class DeleteIgnoreRefEntityOpTest {

    /**
     * The same rows fill both the store and the bills, so whatever is left in the store shows
     * which ones were deleted.
     */
    private static JSONObject delete(String entity, String bills) {
        return RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.DeleteIgnoreRefEntityOp','entity':'" + entity + "','operation':'delete',"
                + "'store':{'" + entity + "':" + bills + "},'bills':" + bills + "}");
    }

    @Test
    void linkedLandAndHouseInfoStayWhileUnlinkedOnesAreDeleted() {
        // Land TD01 lists a house in houseentryentity, so it stays. TD02 lists none and is
        // deleted, leaving one row.
        JSONObject land = delete("tdm_tds_basic_info", "[{'id':1,'number':'TD01','houseentryentity':[{'id':11,'house':'FC01'}]},"
                + "{'id':2,'number':'TD02'}]");
        assertEquals(Collections.singletonList("土地编号TD01已关联房产基础信息，单据不能被删除。"), RunFile.messages(land));
        assertEquals(1, RunFile.rows(land, "tdm_tds_basic_info").size());

        // House FC01 points to land TD01 through landtaxsource, so it stays and is the row left.
        // FC02 is deleted.
        JSONObject house = delete("tdm_fcs_basic_info", "[{'id':3,'number':'FC01','landtaxsource':{'id':1,'number':'TD01'}},"
                + "{'id':4,'number':'FC02'}]");
        assertEquals(Collections.singletonList("土地编号TD01已关联房产编号FC01数据，不能被删除。"), RunFile.messages(house));
        assertEquals(3L, RunFile.rows(house, "tdm_fcs_basic_info").getJSONObject(0).getLongValue("id"));
    }

    @Test
    void otherEntitiesAreDeletedWithoutCheck() {
        // The same link fields on another entity do not block the delete, and the store ends
        // empty.
        JSONObject other = delete("tdm_other_info", "[{'id':5,'houseentryentity':[{'id':51}],'landtaxsource':{'id':1}}]");
        assertTrue(other.getBooleanValue("success"));
        assertTrue(RunFile.rows(other, "tdm_other_info").isEmpty());
    }
}
