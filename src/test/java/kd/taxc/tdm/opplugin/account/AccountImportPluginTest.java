/*
 * Imports tdm_account rows through RunFile under a given importtype, against a store holding
 * account 1001 'cash' (id 1) of org O1. Each check compares the messages in row order with the
 * accounts that remain.
 */
package kd.taxc.tdm.opplugin.account;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;

import kd.taxc.tdm.opplugin.RunFile;

class AccountImportPluginTest {

    /**
     * importType goes into the option as 'importtype'; bills is a JSON array text passed as is.
     */
    private static JSONObject importAccounts(String importType, String bills) {
        return RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.account.AccountImportPlugin','entity':'tdm_account',"
                + "'option':{'importtype':'" + importType + "'},"
                + "'store':{'tdm_account':[{'id':1,'number':'1001','name':'cash','org':{'id':1,'number':'O1'}}]},'bills':" + bills + "}");
    }

    @Test
    void rowsAreCheckedForNumberOrgExistingAndParent() {
        // The rows are: a blank number, a row without an org, the existing 1001 in "new" mode,
        // child 100101 under 1001, and 3001 under a parent 9999 that is not stored.
        JSONObject out = importAccounts("new", "[{'number':'','org':{'number':'O1'}},{'number':'2001'},"
                + "{'number':'1001','org':{'number':'O1'}},{'number':'100101','org':{'number':'O1'},'parent':{'number':'1001'}},"
                + "{'number':'3001','org':{'number':'O1'},'parent':{'number':'9999'}}]");
        assertEquals(Arrays.asList("科目编码不能为空。", "核算组织不能为空。", "已存在科目:1001", "父级科目不存在,请修改。"),
                RunFile.messages(out));
        JSONArray accounts = RunFile.rows(out, "tdm_account");
        // The stored 1001 plus the new child 100101; every other row was rejected.
        assertEquals(2, accounts.size());
        JSONObject child = accounts.getJSONObject(1);
        assertEquals("100101", child.getString("number"));
        // The parent given by number 1001 resolves to the stored account's id 1.
        assertEquals(1L, child.getJSONObject("parent").getLongValue("id"));
        assertFalse(StringUtils.isBlank(child.getString("sourcesystem")));
    }

    @Test
    void anUpdateImportReplacesTheExistingAccountAndStillNeedsAStoredParent() {
        // In override mode the first row replaces the stored 1001. The second row also targets
        // 1001 but is rejected because parent 9999 is not stored.
        JSONObject out = importAccounts("override", "[{'number':'1001','name':'bank','org':{'number':'O1'}},"
                + "{'number':'1001','org':{'number':'O1'},'parent':{'number':'9999'}}]");
        assertEquals(Arrays.asList("父级科目不存在,请修改。"), RunFile.messages(out));
        JSONArray accounts = RunFile.rows(out, "tdm_account");
        // Overriding keeps a single 1001 row and does not add another.
        assertEquals(1, accounts.size());
        assertEquals("bank", accounts.getJSONObject(0).getString("name"));
    }
}
