/*
 * Imports three noise rows that each fail at a different check, so the log has three lines and
 * nothing is stored.
 */
package kd.taxc.tdm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class NoiseInfoImportPluginTest {

    @Test
    void rowsStopAtTheLicenceOrAtTheOrgChecks() {
        // N1 has both a tax org and a tax main row, so it reaches the licence check. N2 has no tax
        // org. N3 has a tax org but no tax main row.
        JSONObject out = RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.NoiseInfoImportPlugin','entity':'tdm_noise_info',"
                + "'store':{'bastax_taxorg':[{'id':1,'org':{'number':'N1'}},{'id':3,'org':{'number':'N3'}}],"
                + "'tctb_tax_main':[{'number':'N1','orgid':1}]},"
                + "'bills':[{'org':{'number':'N1'}},{'org':{'number':'N2'}},{'org':{'number':'N3'}}]}");
        List<String> messages = RunFile.messages(out);
        assertTrue(messages.get(0).startsWith("N1") && messages.get(0).contains("许可"));
        assertEquals(Arrays.asList("N2数据不存在或者不符合字段筛选条件",
                "当前税务组织“N3”尚未启用环境保护税种卡片，请前往“基础资料>税务组织管理>纳税主体信息”的税种信息中进行配置。"),
                messages.subList(1, messages.size()));
        assertEquals(0, RunFile.rows(out, "tdm_noise_info").size());
    }
}
