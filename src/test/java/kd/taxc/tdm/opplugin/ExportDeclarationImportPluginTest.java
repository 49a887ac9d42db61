/*
 * Feeds six export declaration bills through the import plugin against stored tax orgs, tax main
 * rows and one hscode. It then checks the log messages and which bills reach the store; each
 * rejected bill gives one log line and is left out.
 */
package kd.taxc.tdm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class ExportDeclarationImportPluginTest {

    @Test
    void billsAreCheckedForOrgDateAndHscode() {
        // Bill 1 is audited O1, dated on the hscode's last valid day. Bill 2 is O2, whose tax main
        // status is A. Bills 3 to 5 have no date, an unparsable date, or a date before 2024-01-01.
        // Bill 6 has no hscode, date or org yet is saved.
        JSONObject out = RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.ExportDeclarationImportPlugin','entity':'tdm_export_declaration',"
                + "'store':{'bastax_taxorg':[{'id':1,'org':{'number':'O1'}},{'id':2,'org':{'number':'O2'}}],"
                + "'tctb_tax_main':[{'orgid':1,'status':'C','enable':'1'},{'orgid':2,'status':'A','enable':'1'}],"
                + "'bastax_hscode':[{'id':5,'number':'H1','startdate':'2024-01-01','enddate':'2024-06-30'}]},'bills':["
                + "{'org':{'number':'O1'},'declarationdate':'2024-06-30','entryentity':[{'hscode':{'number':'H1'},'tradeqty':3}]},"
                + "{'org':{'number':'O2'}},{'entryentity':[{'hscode':{'number':'H1'}}]},"
                + "{'declarationdate':'2024-3-x','entryentity':[{'hscode':{'number':'H1'}}]},"
                + "{'declarationdate':'2023-12-31','entryentity':[{'hscode':{'number':'H1'}}]},"
                + "{'entryentity':[{'tradeqty':0,'unwriteoffqty':2}]}]}");
        assertEquals(Arrays.asList("当前税务组织未审核或不可用，无法引入数据。", "申报日期不能为空。", "申报日期格式错误。",
                "商品编码在有效期范围内未匹配到数据。"), RunFile.messages(out));
        JSONArray saved = RunFile.rows(out, "tdm_export_declaration");
        assertEquals(2, saved.size());
        JSONObject entry = saved.getJSONObject(0).getJSONArray("entryentity").getJSONObject(0);
        assertEquals(5L, entry.getJSONObject("hscode").getLongValue("id"));
        // Bill 1 gave no unwriteoffqty and takes tradeqty 3, while bill 6's tradeqty 0 leaves its
        // given 2.
        assertEquals(3, entry.getIntValue("unwriteoffqty"));
        assertEquals(2, saved.getJSONObject(1).getJSONArray("entryentity").getJSONObject(0).getIntValue("unwriteoffqty"));
    }
}
