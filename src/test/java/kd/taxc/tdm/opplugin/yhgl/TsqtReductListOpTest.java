/*
 * Runs exportsheet on one stored reduction record and checks the label,value lines of the written
 * sheet, whose location is returned as a URL in showParameters.
 */
package kd.taxc.tdm.opplugin.yhgl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import kd.taxc.tdm.opplugin.RunFile;

class TsqtReductListOpTest {

    /**
     * The org name contains a comma, and jdlkpkrk is not set in the stored record.
     */
    private static JSONObject export(String bills) {
        return RunFile.run("{'plugin':'kd.taxc.tdm.opplugin.yhgl.TsqtReductListOp','entity':'tdm_tsqt_reduct','operation':'exportsheet',"
                + "'store':{'tdm_tsqt_reduct':[{'id':1,'org':{'id':5,'name':'O,1'},'startdate':'2024-03-01','enddate':'2024-03-31',"
                + "'zzjytysb':1.5,'djsybnysry':0}]},'bills':" + bills + "}");
    }

    @Test
    void oneRowIsWrittenToASheetWhoseUrlIsShown() throws Exception {
        JSONObject out = export("[{'id':1}]");
        // The URL is read back as a file URI, one text line per field.
        String url = out.getJSONObject("showParameters").getString("url");
        // The name with a comma comes back quoted, and the unset jdlkpkrk gives an empty value
        // after the comma.
        assertEquals(Arrays.asList("税务组织,\"O,1\"", "开始日期,2024-03-01", "结束日期,2024-03-31", "自主就业退役士兵,1.5",
                "登记失业半年以上人员,0", "建档立卡贫困人口,"), Files.readAllLines(Paths.get(URI.create(url))));
    }

    @Test
    void moreThanOneRowExportsNothing() {
        // Two selected rows give a message instead of a sheet.
        JSONObject out = export("[{'id':1},{'id':2}]");
        assertEquals("请选择一行数据引出。", out.getString("message"));
        assertNull(out.getJSONObject("showParameters"));
    }
}
