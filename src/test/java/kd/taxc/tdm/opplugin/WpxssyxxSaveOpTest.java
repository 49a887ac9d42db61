/*
 * Runs the save operation for tdm_tdzzs_wpxsswdj bills through RunFile against a store that
 * already holds record 9 (org 1, project 7, from 2024-01-01). bill gives the project a payment
 * deadline and builds a tax period with 25 declaration rows; save wraps bills around that fixed
 * store.
 */
package kd.taxc.tdm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class WpxssyxxSaveOpTest {

    /** Its 25th declaration row holds the total 12.5. */
    private static String bill(long id, String deadline, String start, String end, String extra) {
        return "{'id':" + id + ",'org':{'id':1},'tdzzsxm':{'id':7,'paymentdeadline':'" + deadline + "'},'startdate':'" + start
                + "','enddate':'" + end + "','entryentity':[" + String.join(",", Collections.nCopies(24, "{'hj':0}")) + ",{'hj':12.5}]" + extra + "}";
    }

    private static JSONObject save(String... bills) {
        return RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.WpxssyxxSaveOp','entity':'tdm_tdzzs_wpxsswdj','operation':'save',"
                + "'store':{'tdm_tdzzs_wpxsswdj':[{'id':9,'org':{'id':1},'tdzzsxm':{'id':7},'startdate':'2024-01-01','sblimit':'month'}]},"
                + "'bills':[" + String.join(",", bills) + "]}");
    }

    @Test
    void periodIsRoundedToTheMonthEndAndTheTotalIsKept() {
        // Index 0 is stored record 9, so the new bill is at index 1; its end date 03-15 is moved
        // to the last second of March.
        JSONObject saved = RunFile.rows(save(bill(1, "month", "2024-03-01", "2024-03-15", "")), "tdm_tdzzs_wpxsswdj").getJSONObject(1);
        assertEquals("2024-03-31 23:59:59", saved.getString("enddate"));
        assertEquals("month", saved.getString("sblimit"));
        assertEquals("12.5", saved.getString("ybtse"));
    }

    @Test
    void periodDeadlineDuplicatesAndHouseTypesAreChecked() {
        // Bill 2 starts on the 2nd, bill 3 spans May to July rather than a calendar quarter, and
        // bill 4 lists house type A twice. Bill 5 repeats record 9's org, project and period under
        // a new id, while bill 9 is record 9 itself and raises no duplicate message.
        JSONObject out = save(bill(2, "month", "2024-03-02", "2024-03-31", ""), bill(3, "season", "2024-05-01", "2024-07-31", ""),
                bill(4, "season", "2024-04-01", "2024-06-30", ",'jmentry':[{'houtype':'A'},{'houtype':'B'},{'houtype':'A'}]"),
                bill(5, "month", "2024-01-01", "2024-01-31", ""), bill(9, "month", "2024-01-01", "2024-01-31", ""));
        assertEquals(Arrays.asList("所属税期与项目缴纳期限不一致，必须为整月度；", "所属税期与项目缴纳期限不一致，必须为整季度；",
                "同一房屋类型仅可维护一个减免性质。", "“税务组织” “所属税期起” “项目名称” “所属税期止” 的组合值与其他表单重复，请至少修改一项。"),
                RunFile.messages(out));
        // Re-saving record 9 with the bill's rows gives it ybtse 12.5 as well.
        assertEquals("12.5", RunFile.rows(out, "tdm_tdzzs_wpxsswdj").getJSONObject(0).getString("ybtse"));
    }
}
