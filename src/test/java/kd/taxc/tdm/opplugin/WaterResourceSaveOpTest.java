/*
 * Saves water resource declarations whose tax source is embedded in each bill, against stored
 * declarations, base rows and tax rows. It checks copying from the source, the previous period's
 * quantity, and the period rules; the bill helper expands a space-separated source description.
 */
package kd.taxc.tdm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import org.junit.jupiter.api.Test;

class WaterResourceSaveOpTest {

    private static final String HEAD = "'org':{'id':1},'type':'szys_a','taxauthority':{'id':3},";

    /**
     * Declarations 50, 51 and 52 cover January, the first quarter and May 2024; 50 and 52 belong
     * to S1 and 51 to S2.
     */
    private static JSONObject save(String... bills) {
        return RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.WaterResourceSaveOp','entity':'tdm_water_resource','operation':'save',"
                + "'store':{'tctb_tax_main':[{'id':9,'orgid':1,'status':'C','enable':'1'}],'tcvat_nsrxx':["
                + "{'id':50," + HEAD + "'skssqq':'2024-01-01','skssqz':'2024-01-31'},{'id':51," + HEAD + "'skssqq':'2024-01-01','skssqz':'2024-03-31'},"
                + "{'id':52," + HEAD + "'skssqq':'2024-05-01','skssqz':'2024-05-31'}],"
                + "'tcwat_declare_a_base':[{'sbbid':50,'szybh':'S1'},{'sbbid':51,'szybh':'S2'},{'sbbid':52,'szybh':'S1'}],"
                + "'tcwat_declare_a_tax':[{'sbbid':50,'ewblxh':'other','bqljqsl':99},{'sbbid':50,'ewblxh':'resourcetax','bqljqsl':12.5},"
                + "{'sbbid':51,'ewblxh':'resourcetax','bqljqsl':30}]},'bills':[" + String.join(",", bills) + "]}");
    }

    /** A declaration on a tax source "number deadline table [licence end]" whose licence starts 2023-06-01. */
    private static String bill(long id, String source, String skssqq, String skssqz, String extra) {
        // The parts are number, jnqx, sysbb and an optional licence end, defaulting to 2024-12-31.
        String[] s = source.split(" ");
        return "{'id':" + id + ",'taxsource':{'number':'" + s[0] + "','org':{'id':1},'taxauthority':{'id':3},'qsxkzt':'1',"
                + "'startdate':'2023-06-01','enddate':'" + (s.length > 3 ? s[3] : "2024-12-31") + "','jnqx':'" + s[1] + "','sysbb':'" + s[2] + "'},"
                + "'skssqq':'" + skssqq + "','skssqz':'" + skssqz + "'" + extra + "}";
    }

    @Test
    void declarationsTakeSourceDataAndThePreviousPeriodQuantity() {
        // Bill 1 for S1 in February reads 12.5 from January's resourcetax row, not the other row's
        // 99. Bill 2 for S2 in the second quarter reads 30 from the first quarter. S3 has no prior
        // declaration, so bill 3's 7 becomes zero.
        JSONArray saved = RunFile.rows(save(bill(1, "S1 aysb A 2024-02-15", "2024-02-01", "2024-02-29", ",'entryentity':[{'x':1}]"),
                bill(2, "S2 ajsb A", "2024-04-01", "2024-06-30", ""),
                bill(3, "S3 other B", "2024-02-01", "2024-02-10", ",'sqljqsl':7,'entryentity':[{'zszm':{'id':5}}]")), "tdm_water_resource");
        JSONObject first = saved.getJSONObject(0);
        assertEquals("S1", first.getString("billno"));
        assertEquals(1L, first.getJSONObject("org").getLongValue("id"));
        // Under A the entry rows are cleared; under B, in bill 3, they are kept.
        assertEquals(0, first.getJSONArray("entryentity").size());
        assertEquals("12.5", first.getString("sqljqsl"));
        assertEquals("30", saved.getJSONObject(1).getString("sqljqsl"));
        assertEquals(0, saved.getJSONObject(2).getBigDecimal("sqljqsl").signum());
        assertEquals(1, saved.getJSONObject(2).getJSONArray("entryentity").size());
    }

    @Test
    void periodsMustFitTheLicenceAndDeadlineAndNotRepeat() {
        // Bill 4 overrides the org with 2, and bill 5's licence ends before its period. Bill 6
        // starts after its end, and bill 7 ends on 28 February in a 29-day February. Bill 8 covers
        // two months of a quarterly source, bill 9 repeats declaration 52, and bill 10 repeats
        // zszm 5.
        JSONObject out = save(bill(4, "S1 aysb A", "2024-02-01", "2024-02-29", ",'org':{'id':2}"),
                bill(5, "S1 aysb A 2023-12-31", "2024-02-01", "2024-02-29", ""),
                bill(6, "S1 aysb A", "2024-03-01", "2024-02-29", ""),
                bill(7, "S1 aysb A", "2024-02-01", "2024-02-28", ""),
                bill(8, "S2 ajsb A", "2024-04-01", "2024-05-31", ""),
                bill(9, "S1 aysb A", "2024-05-01", "2024-05-31", ""),
                bill(10, "S3 other B", "2024-02-01", "2024-02-29", ",'entryentity':[{'zszm':{'id':5}},{'zszm':{'id':5}}]"));
        assertEquals(Arrays.asList(4L, 5L, 6L, 7L, 8L, 9L, 10L), JSONPath.eval(out, "$.errors.pk"));
        assertEquals(Arrays.asList("Error", "FatalError"), JSONPath.eval(out, "$.errors[5,6].level"));
        List<String> messages = RunFile.messages(out);
        // Bills 6, 7 and 8 share one message, so the seven errors carry five distinct texts.
        assertEquals(1, new HashSet<>(messages.subList(2, 5)).size());
        assertEquals(5, new HashSet<>(messages).size());
    }
}
