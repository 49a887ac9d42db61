/*
 * Runs CcpkcxxSaveValidator on save as user 2, whose permorgs list only org 1, against the tax
 * orgs shared from NcpkcxxSaveValidatorTest.
 */
package kd.taxc.tdm.opplugin.ncpgxxx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import kd.taxc.tdm.opplugin.RunFile;

class CcpkcxxSaveValidatorTest {

    @Test
    void aUserSavesOnlyForHisListedOrgs() {
        // O3 is a disabled tax org, O1 is permitted, and O2 is enabled but not in the user's list.
        JSONObject out = RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.ncpgxxx.CcpkcxxSaveValidator','entity':'tdm_ccpkcxx','operation':'save',"
                + "'user':2,'store':{'bos_user':[{'id':2,'permorgs':[{'org':{'id':1}}]}]," + NcpkcxxSaveValidatorTest.TAX_ORGS + "},"
                + "'bills':[{'org':{'id':3,'number':'O3'}},{'org':{'id':1,'number':'O1'}},{'org':{'id':2,'number':'O2'}}]}");
        assertEquals(Arrays.asList("税务组织数据不存在或未启用：编码“O3”", "当前用户无组织“O2”的新增权限。"), RunFile.messages(out));
        // Only the O1 bill is saved.
        assertEquals(1, RunFile.rows(out, "tdm_ccpkcxx").size());
    }
}
