package kd.taxc.tdm.business.yhgl;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tdm.common.util.DateUtils;
import kd.taxc.tdm.common.util.StringUtil;

/**
 * Rules and export of the tax reduction records for special groups (tdm_tsqt_reduct).
 */
public class TsqtReductService {

    private static final String ENTITY = "tdm_tsqt_reduct";
    private static final String MODULE = "taxc-tdm-business";

    /**
     * True when the period is one whole month: the start is the first day of a month and the end
     * is the last day of that same month.
     */
    public boolean validDate(Date startDate, Date endDate) {
        if (startDate == null || endDate == null) {
            return false;
        }
        return StringUtil.equals(DateUtils.format(startDate), DateUtils.format(DateUtils.getFirstDateOfMonth(startDate)))
                && StringUtil.equals(DateUtils.format(endDate), DateUtils.format(DateUtils.getLastDateOfMonth(startDate)));
    }

    /**
     * A message when another saved record of the same organization has a period that overlaps this
     * record's period; an empty text otherwise.
     */
    public String checkData(DynamicObject data) {
        QFilter filter = new QFilter("org", QCP.equals, data.getLong("org.id"));
        filter.and("id", "!=", data.getLong("id"));
        filter.and("startdate", "<=", data.getDate("enddate"));
        filter.and("enddate", ">=", data.getDate("startdate"));
        if (QueryServiceHelper.exists(ENTITY, filter.toArray())) {
            return ResManager.loadKDString("当前组织在该期间已存在特定群体减免数据，请勿重复录入。", "TsqtReductService_0", MODULE);
        }
        return "";
    }

    /**
     * Writes the record's fields, one "name,value" line each, to a CSV file in the temporary
     * directory and returns the file's URL.
     */
    public String exportSheet(Long pkId) {
        DynamicObject data = BusinessDataServiceHelper.loadSingle(pkId, ENTITY);
        String[][] lines = {
                {ResManager.loadKDString("税务组织", "TsqtReductService_1", MODULE), data.getString("org.name")},
                {ResManager.loadKDString("开始日期", "TsqtReductService_2", MODULE), DateUtils.format(data.getDate("startdate"))},
                {ResManager.loadKDString("结束日期", "TsqtReductService_3", MODULE), DateUtils.format(data.getDate("enddate"))},
                {ResManager.loadKDString("自主就业退役士兵", "TsqtReductService_4", MODULE), amount(data, "zzjytysb")},
                {ResManager.loadKDString("登记失业半年以上人员", "TsqtReductService_5", MODULE), amount(data, "djsybnysry")},
                {ResManager.loadKDString("建档立卡贫困人口", "TsqtReductService_6", MODULE), amount(data, "jdlkpkrk")}
        };
        try {
            File file = File.createTempFile("tsqt_reduct_" + pkId + "_", ".csv");
            try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                for (String[] line : lines) {
                    writer.write(csv(line[0]) + "," + csv(line[1]) + "\n");
                }
            }
            return file.toURI().toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String amount(DynamicObject data, String field) {
        BigDecimal value = data.getBigDecimal(field);
        return value == null ? null : value.toPlainString();
    }

    /** A CSV cell: quoted when it holds a comma, a quote or a line break. */
    private static String csv(String value) {
        if (value == null) {
            return "";
        }
        if (value.contains(",") || value.contains("\"") || value.contains("\n")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }
}
