/*
 * Runs the save operation for tdm_ref_taxrate bills against STORE and checks the one message each
 * bad row gets, in row order. rate builds a row referring to system 1, category 2 and area group 3
 * with the given dates.
 */
package kd.taxc.tdm.opplugin.avgtaxrate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import kd.taxc.tdm.opplugin.RunFile;

class AvgTaxRateOpTest {

    /**
     * Systems 1 and 5 are enabled; category 2 (enable '1') belongs to 1, and category 6 is
     * disabled and belongs to 5. Area group 3 is enabled and industry 4 is not. Stored rate 9
     * covers 1/2/3 from 2024-01-01 to 2024-06-30.
     */
    private static final String STORE = "'store':{'bd_taxationsys':[{'id':1,'enable':true},{'id':5,'enable':true}],"
            + "'bd_taxcategory':[{'id':2,'enable':'1','taxationsysid':1},{'id':6,'enable':false,'taxationsysid':5}],"
            + "'bastax_taxareagroup':[{'id':3,'enable':true}],'tpo_tcvat_industrycode':[{'id':4,'enable':false}],"
            + "'tdm_ref_taxrate':[{'id':9,'number':'R09','taxationsys':{'id':1},'taxcategory':{'id':2},'taxareagroup':{'id':3},"
            + "'activedate':'2024-01-01','expdate':'2024-06-30'}]}";

    private static String rate(String activedate, String expdate, String extra) {
        return "{'taxationsys':{'id':1},'taxcategory':{'id':2},'taxareagroup':{'id':3},'activedate':'" + activedate
                + "','expdate':'" + expdate + "'" + extra + "}";
    }

    private static JSONObject save(String... bills) {
        return RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.avgtaxrate.AvgTaxRateOp','entity':'tdm_ref_taxrate','operation':'save',"
                + STORE + ",'bills':[" + String.join(",", bills) + "]}");
    }

    @Test
    void eachRowGetsItsFirstFaultAndGoodRowsAreSaved() {
        // The rows are: expiry equal to the active date, min 0.5 over max 0.4, a start on 06-30
        // that touches stored rate 9, equal min and max (accepted), and a start of 03-01 with no
        // expiry. That last row falls inside rate 9's period.
        JSONObject out = save(rate("2024-08-01", "2024-08-01", ""),
                rate("2024-07-01", "2024-12-31", ",'minrate':0.5,'maxrate':0.4"),
                rate("2024-06-30", "2024-12-31", ""),
                rate("2024-07-01", "2024-12-31", ",'minrate':0.4,'maxrate':0.4"),
                "{'taxationsys':{'id':1},'taxcategory':{'id':2},'taxareagroup':{'id':3},'activedate':'2024-03-01'}");
        // Only one message per rejected row: the second row's dates do not overlap, so it reports
        // just the rate order.
        assertEquals(Arrays.asList("失效日期需要大于生效日期。", "最大税负率不能小于最小税负率。", "同一个有效期内，不能设置两个参考税负率。",
                "同一个有效期内，不能设置两个参考税负率。"),
                RunFile.messages(out));
        // Stored rate 9 plus the fourth row, the only bill accepted.
        assertEquals(2, RunFile.rows(out, "tdm_ref_taxrate").size());
    }

    @Test
    void referencesMustBeEnabledAndMatch() {
        // The rows are: disabled industry 4, disabled category 6, category 2 under system 5 (it
        // belongs to 1), no area group, and system 7, which is not stored.
        JSONObject out = save(rate("2025-01-01", "2025-12-31", ",'industrycode':{'id':4}"),
                "{'taxationsys':{'id':5},'taxcategory':{'id':6},'taxareagroup':{'id':3}}",
                "{'taxationsys':{'id':5},'taxcategory':{'id':2},'taxareagroup':{'id':3}}",
                "{'taxationsys':{'id':1},'taxcategory':{'id':2}}",
                "{'taxationsys':{'id':7},'taxcategory':{'id':2},'taxareagroup':{'id':3}}");
        assertEquals(Arrays.asList("行业不可用。", "税种不可用。", "税收制度与税种不匹配。", "税收辖区不可用。", "税收制度不可用。"),
                RunFile.messages(out));
    }
}
