/*
 * Runs NcpkcxxSaveValidator on save as a user with allorgperm, so only the tax-org status decides
 * whether a bill is saved.
 */
package kd.taxc.tdm.opplugin.ncpgxxx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import kd.taxc.tdm.opplugin.RunFile;

class NcpkcxxSaveValidatorTest {

    /**
     * Tax orgs 1 and 2 are enabled ('1') and 3 is not; the field is package-private because
     * CcpkcxxSaveValidatorTest reuses it.
     */
    static final String TAX_ORGS = "'bastax_taxorg':[{'id':1,'org':{'id':1},'status':'1'},{'id':2,'org':{'id':2},'status':'1'},"
            + "{'id':3,'org':{'id':3},'status':'0'}]";

    @Test
    void aUserWithAllOrgPermissionSavesForEnabledTaxOrgsOnly() {
        JSONObject out = RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.ncpgxxx.NcpkcxxSaveValidator','entity':'tdm_ncpkcxx','operation':'save',"
                + "'user':1,'store':{'bos_user':[{'id':1,'allorgperm':true}]," + TAX_ORGS + "},"
                + "'bills':[{'org':{'id':2,'number':'O2'}},{'org':{'id':3,'number':'O3'}}]}");
        assertEquals(Collections.singletonList("税务组织数据不存在或未启用：编码“O3”"), RunFile.messages(out));
        // The O2 bill is the one row saved.
        assertEquals(2L, RunFile.rows(out, "tdm_ncpkcxx").getJSONObject(0).getJSONObject("org").getLongValue("id"));
    }
}
