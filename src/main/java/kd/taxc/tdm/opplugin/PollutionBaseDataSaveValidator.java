/*
 * Checks pollution tax-source records before they are saved, and fills in a derived pollutant name
 * on each one. validate() runs a fixed chain of checks on every entity in the batch: duplicates
 * within the batch and against stored records, coordinate ranges, period bounds, whether the tax
 * card covers the pollutant category, consistency among category, water-pollutant kind, pollutant
 * name and calculation-method codes, and the permit number. Each check only appends error
 * messages, so one record can collect several. Most checks compare the number code of a referenced
 * record, read through getF7FieldNum. The duplicate map is held on the validator instance, so
 * records earlier in the batch are seen by later ones.
 */
package kd.taxc.tdm.opplugin;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tdm.common.constant.PollutionBaseDataConstant;
import kd.taxc.tdm.common.util.DateUtils;
import kd.taxc.tdm.common.util.PollutionBaseDataUtils;
import kd.taxc.tdm.common.util.StringUtil;

public class PollutionBaseDataSaveValidator extends AbstractValidator implements PollutionBaseDataConstant {

    /**
     * Used only by locationValid to log the seconds values it checks.
     */
    private static Log LOGGER = LogFactory.getLog(PollutionBaseDataSaveValidator.class);

    //导入有重复数据的校验
    private Map<String,DynamicObject> map = new HashMap<>();

    /**
     * Every check runs for every entity, whatever earlier checks reported, because addErrorMessage
     * does not stop the chain.
     */
    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            repeatValid(dataEntity);
            locationValid(dataEntity);
            timeValid(dataEntity);
            hasBasicValid(dataEntity);
            swrlValid(dataEntity);
            wrwlbValid(dataEntity);
            wrwmcValid(dataEntity);
            pwxkzbhValid(dataEntity);
            jsffValid(dataEntity);
            // Runs last and writes wrwname onto the entity even when earlier checks have added
            // errors.
            saveWrwname(dataEntity);
        }
    }

    /**
     * Validates degree, minute and second parts of longitude and latitude against inclusive
     * ranges. Longitude degrees 180 passes and 181 fails; a minute value of 60 passes.
     */
    private void locationValid(ExtendedDataEntity dataEntity) {
        DynamicObject currentObj = dataEntity.getDataEntity();
        int jingdu = currentObj.getInt("jingdu");
        int jingdufen = currentObj.getInt("jingdufen");
        BigDecimal jingdumiao = currentObj.getBigDecimal("jingdumiao");
        //纬度-度
        int weidu = currentObj.getInt("weidu");
        int weidufen = currentObj.getInt("weidufen");
        BigDecimal weidumiao = currentObj.getBigDecimal("weidumiao");
        // 0~180
        if (jingdu < 0 || jingdu > 180) {
            addErrorMessage(dataEntity, ResManager.loadKDString("“经度-度”需要录入[0-180]内的整数。", "PollutionBaseDataSaveValidator_0", "taxc-tdm-opplugin"));
        }
        //0~90
        if (weidu < 0 || weidu > 90) {
            addErrorMessage(dataEntity, ResManager.loadKDString("纬度-度请录入[0-90]内的整数。", "PollutionBaseDataSaveValidator_1", "taxc-tdm-opplugin"));
        }
        // 0~60
        if (jingdufen < 0 || jingdufen > 60 || weidufen < 0 || weidufen > 60) {
            addErrorMessage(dataEntity, ResManager.loadKDString("经度-分or纬度-分请录入[0-60]内的整数", "PollutionBaseDataSaveValidator_2", "taxc-tdm-opplugin"));
        }
        // 经度-秒、纬度-秒 0~60
        boolean jingdumiaoInvalid = jingdumiao != null && (jingdumiao.doubleValue() < 0 || jingdumiao.doubleValue() > 60);
        boolean weidumiaoInvalid = weidumiao != null && (weidumiao.doubleValue() < 0 || weidumiao.doubleValue() > 60);
        // The localized template uses {} placeholders, which the logger fills with the record id
        // and the two seconds values.
        LOGGER.info(ResManager.loadKDString("经纬度数据，id:{},jingdumiao:{},weidumiao:{}", "PollutionBaseDataSaveValidator_3", "taxc-tdm-opplugin"), currentObj.get("id"), jingdumiao, weidumiao);
        if (jingdumiaoInvalid || weidumiaoInvalid) {
            addErrorMessage(dataEntity, ResManager.loadKDString("经度-秒or纬度-秒请录入[0.0-60.0]内的小数，保留1位小数", "PollutionBaseDataSaveValidator_4", "taxc-tdm-opplugin"));
        }
    }

    /**
     * 保存污染物名称字段。
     *
     * @param dataEntity
     */
    private void saveWrwname(ExtendedDataEntity dataEntity) {
        // Picks the source of wrwname from the pollutant name code. Codes 405, 406 and 407 copy
        // their own free-text column. Code 40404 copies qtgtfw when it is filled. Any other code
        // copies the display name of the referenced wrwmc record, and an unset reference yields
        // "".
        DynamicObject currentObj = dataEntity.getDataEntity();
        String wrwmcNumber = getF7FieldNum(currentObj, "wrwmc");
        if ("405".equals(wrwmcNumber)) {
            currentObj.set("wrwname", currentObj.getString("cpwxsdwrwmc"));
        } else if ("406".equals(wrwmcNumber)) {
            currentObj.set("wrwname", currentObj.getString("cycsdwrwmc"));
        } else if ("407".equals(wrwmcNumber)) {
            currentObj.set("wrwname", currentObj.getString("hygcpfwrwmc"));
        } else if ("40404".equals(wrwmcNumber)) {
            // When qtgtfw is empty for 40404, the branch falls back to the referenced name, the
            // same as the default branch.
            if (StringUtil.isNotEmpty(currentObj.getString("qtgtfw"))) {
                // 如果选择其他，且录入其他内容时，取这个；未录入其他内容时，还是保存其他。
                currentObj.set("wrwname", currentObj.getString("qtgtfw"));
            } else {
                currentObj.set("wrwname", getF7FieldName(currentObj, "wrwmc"));
            }
        } else {
            currentObj.set("wrwname", getF7FieldName(currentObj, "wrwmc"));
        }
    }

    /**
     * 计算方法
     * 校验控制，只有104固体废物的污染物排放量计算方法编码为206
     *
     * @param dataEntity
     */
    private void jsffValid(ExtendedDataEntity dataEntity) {
        // Together with wrwlbValid, which requires method 206 for category 104, this ties 206 and
        // 104 in both directions. A category-104 record with method 201 fails there, and a
        // category-101 record with method 206 fails here.
        DynamicObject currentObj = dataEntity.getDataEntity();
        String wrwlbNumber = getF7FieldNum(currentObj, "wrwlb");
        String wrwmcNumber = getF7FieldNum(currentObj, "wrwmc");
        String wrwpfljsffNumber = getF7FieldNum(currentObj, "wrwpfljsff");
        if ("206".equals(wrwpfljsffNumber) && !"104".equals(wrwlbNumber)) {
            addErrorMessage(dataEntity, ResManager.loadKDString("只有104固体废物的污染物排放量计算方法编码为206", "PollutionBaseDataSaveValidator_5", "taxc-tdm-opplugin"));
        }
    }

    /**
     * 排污许可证编号
     * 当前组织的税种卡片是否有选填的排污许可证编号。
     *
     * @param dataEntity
     */
    private void pwxkzbhValid(ExtendedDataEntity dataEntity) {
        // A record with no permit number is not checked. Otherwise the org's environmental-tax
        // card entries are loaded, and one of them must carry the same hjbhs_number.
        DynamicObject currentObj = dataEntity.getDataEntity();
        DynamicObject org = currentObj.getDynamicObject("org");
        String pwxkznumNumber = getF7FieldNum(currentObj, "pwxkznum");
        if (StringUtil.isEmpty(pwxkznumNumber)) {
            return;
        }
        DynamicObjectCollection hbsEntity = PollutionBaseDataUtils.getHbsEntity(org.getLong("id"));
        // An org with no card entries at all gets the same message as one whose entries lack this
        // number.
        if (CollectionUtils.isEmpty(hbsEntity) || hbsEntity.stream().noneMatch(s -> pwxkznumNumber.equals(s.getString("hjbhs_number")))) {
            addErrorMessage(dataEntity, ResManager.loadKDString("当前组织的税种卡片没有该排污许可证编号", "PollutionBaseDataSaveValidator_6", "taxc-tdm-opplugin"));
        }
    }

    /**
     * 污染物名称校验
     *
     * @param dataEntity
     */
    private void wrwmcValid(ExtendedDataEntity dataEntity) {
        // Cross-checks the pollutant name code against the free-text columns, the category and the
        // calculation method. Each rule adds its own message, so a single record can receive
        // several.
        DynamicObject currentObj = dataEntity.getDataEntity();
        DynamicObject org = currentObj.getDynamicObject("org");
        String wrwlbNumber = getF7FieldNum(currentObj, "wrwlb");//污染物类别
        String wrwmcNumber = getF7FieldNum(currentObj, "wrwmc");//污染物名称
        String wrwpfljsffNumber = getF7FieldNum(currentObj, "wrwpfljsff"); //污染物排放量计算方法
        String cpwxsdwrwmc = currentObj.getString("cpwxsdwrwmc");//适用产排污系数的污染物名称-文本类型
        String cycsdwrwmc = currentObj.getString("cycsdwrwmc");//适用抽测的污染物名称
        String hygcpfwrwmc = currentObj.getString("hygcpfwrwmc");//海洋工程排放污染物名称
        // Code 407 requires an environmental-tax card entry for the org with hjbhs_cshygc set. The
        // category must be 101 or 102, but that is tested only when the org check has passed.
        if ("407".equals(wrwmcNumber)) {
            Predicate<DynamicObject> predicate = s -> Boolean.TRUE.equals(s.getBoolean("hjbhs_cshygc"));
            Boolean ishaiyang = PollutionBaseDataUtils.validHbsEntityBaseData(org.getLong("id"), predicate);
            if (!ishaiyang) {
                addErrorMessage(dataEntity, ResManager.loadKDString("前往“基础设置>税务组织管理>纳税主体信息”，在税种卡片“环境保护税”中确定该组织是否从事海洋工程。", "PollutionBaseDataSaveValidator_7", "taxc-tdm-opplugin"));
            } else if (!Lists.newArrayList("101", "102").contains(wrwlbNumber)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("确认当前选择的污染物种类及污染物名称", "PollutionBaseDataSaveValidator_8", "taxc-tdm-opplugin"));
            }
            // The free-text name is required for 407 whether or not the org check passed.
            if (StringUtil.isBlank(hygcpfwrwmc)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("污染物名称为“海洋工程产生的水污染物或大气污染物”，请填写“海洋工程排放污染物名称”列", "PollutionBaseDataSaveValidator_9", "taxc-tdm-opplugin"));
            }
        } else {
            if (StringUtil.isNotBlank(hygcpfwrwmc)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("只有当污染物名称为“海洋工程产生的水污染物或大气污染物”，才需要填写“海洋工程排放污染物名称”", "PollutionBaseDataSaveValidator_10", "taxc-tdm-opplugin"));
            }
        }
        // qtgtfw must be filled exactly when the code is 40404: filled under another code is one
        // error, and blank under 40404 is another.
        if (!"40404".equals(wrwmcNumber) && StringUtil.isNotBlank(currentObj.getString("qtgtfw"))) {
            addErrorMessage(dataEntity, ResManager.loadKDString("污染物名称不为“冶炼渣、粉煤灰、炉渣、其他固体废物（含半固态、液态废物）”时，无需填写“其他固体废物”列", "PollutionBaseDataSaveValidator_11", "taxc-tdm-opplugin"));
        } else if ("40404".equals(wrwmcNumber) && StringUtil.isBlank(currentObj.getString("qtgtfw"))) {
            addErrorMessage(dataEntity, ResManager.loadKDString("请录入“其他固体废物”的值。", "PollutionBaseDataSaveValidator_12", "taxc-tdm-opplugin"));
        }
        // Code 405 needs its free-text name and method 203. Any other code must leave that column
        // blank.
        if (!"405".equals(wrwmcNumber)) {
            if (StringUtil.isNotBlank(cpwxsdwrwmc)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("只有当污染物名称为“适用产排污系数的污染物”，才需要填写“产排污系数的污染物名称”", "PollutionBaseDataSaveValidator_13", "taxc-tdm-opplugin"));
            }
        } else {
            if (StringUtil.isBlank(cpwxsdwrwmc)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("污染物名称为“适用产排污系数的污染物”，请填写“产排污系数的污染物名称”列", "PollutionBaseDataSaveValidator_14", "taxc-tdm-opplugin"));
            }
            if (!"203".equals(wrwpfljsffNumber)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("适用产排污系数的污染物的污染物排放量计算方法为203产排污系数，请确定录入信息", "PollutionBaseDataSaveValidator_15", "taxc-tdm-opplugin"));
            }
        }
        // Code 406 follows the same pattern, with its own column and method 205.
        if (!"406".equals(wrwmcNumber)) {
            if (StringUtil.isNotBlank(cycsdwrwmc)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("只有当污染物名称为“适用抽样测算的污染物”，才需要填写“抽样测算的污染物名称”", "PollutionBaseDataSaveValidator_16", "taxc-tdm-opplugin"));
            }
        } else {
            if (StringUtil.isBlank(cycsdwrwmc)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("污染物名称为“适用抽样测算的污染物”，请填写“抽样测算的污染物名称”列", "PollutionBaseDataSaveValidator_17", "taxc-tdm-opplugin"));
            }
            if (!"205".equals(wrwpfljsffNumber)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("适用抽样测算的污染物的污染物排放量计算方法为205抽样测算，请确定录入信息", "PollutionBaseDataSaveValidator_18", "taxc-tdm-opplugin"));
            }
        }
        // Code 40403 additionally requires the collection sub-item zszm.
        if ("40403".equals(wrwmcNumber)) {
            if (StringUtil.isBlank(currentObj.getString("zszm"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("污染物为危险废物时，请录入具体的征收子目。", "PollutionBaseDataSaveValidator_19", "taxc-tdm-opplugin"));
            }

        }
        // This mirrors the rule in wrwlbValid that category 103 must use code 408, so the pairing
        // holds both ways.
        if ("408".equals(wrwmcNumber) && !"103".equals(wrwlbNumber)) {
            addErrorMessage(dataEntity, ResManager.loadKDString("只有噪声污染物的污染物名称编码为408", "PollutionBaseDataSaveValidator_20", "taxc-tdm-opplugin"));
        }

    }

    /**
     * 污染物类别--污染物种类--污染物名称 联动校验
     *
     * @param dataEntity
     */
    private void wrwlbValid(ExtendedDataEntity dataEntity) {
        // Checks that the pollutant name code belongs to the list allowed for the category, and
        // for water pollutants to the list for the kind as well. It also checks which methods a
        // category allows. Categories outside 101 to 104 add nothing here; hasBasicValid reports
        // them.
        DynamicObject currentObj = dataEntity.getDataEntity();
        String swrwzlNumber = getF7FieldNum(currentObj, "swrwzl");//水污染物种类
        String wrwlbNumber = getF7FieldNum(currentObj, "wrwlb");
        String wrwmcNumber = getF7FieldNum(currentObj, "wrwmc");//污染物名称
        String wrwpfljsffNumber = getF7FieldNum(currentObj, "wrwpfljsff");
        //水
        if ("101".equals(wrwlbNumber)) {
            // For water, the allowed list depends on both category and kind. A kind outside 301 to
            // 304 matches none of the branches below, and swrlValid reports it instead.
            List<String> numbers = PollutionBaseDataUtils.getNumber(wrwlbNumber, swrwzlNumber);
            if ("301".equals(swrwzlNumber) && !numbers.contains(wrwmcNumber)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("当前填列的污染物名称不属于第一类水污染物", "PollutionBaseDataSaveValidator_21", "taxc-tdm-opplugin"));
            }
            if ("302".equals(swrwzlNumber) && !numbers.contains(wrwmcNumber)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("当前填列的污染物名称不属于第二类水污染物", "PollutionBaseDataSaveValidator_22", "taxc-tdm-opplugin"));
            }
            if ("303".equals(swrwzlNumber) && !numbers.contains(wrwmcNumber)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("当前填列的污染物名称不属于PH值、色度、大肠菌群数、余氯量水污染物", "PollutionBaseDataSaveValidator_23", "taxc-tdm-opplugin"));
            }
            if ("304".equals(swrwzlNumber) && !numbers.contains(wrwmcNumber)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("当前选择的污染物名称不属于禽畜养殖业、小型企业和第三产业", "PollutionBaseDataSaveValidator_24", "taxc-tdm-opplugin"));
            }
            // Kind 304 also restricts the method to 205, separately from the name check.
            if ("304".equals(swrwzlNumber) && !"205".equals(wrwpfljsffNumber)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("当前污染物种类仅适用抽样测算计算方法，请确定录入信息", "PollutionBaseDataSaveValidator_25", "taxc-tdm-opplugin"));
            }
        }
        //大气
        if ("102".equals(wrwlbNumber)) {
            // Air and solid-waste lists are looked up with an empty kind, because only water is
            // split by kind.
            List<String> numbers = PollutionBaseDataUtils.getNumber(wrwlbNumber, "");
            if (!numbers.contains(wrwmcNumber)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("当前选择的污染物名称不属于大气污染物", "PollutionBaseDataSaveValidator_26", "taxc-tdm-opplugin"));
            }
        }
        //噪声污染物
        if ("103".equals(wrwlbNumber)) {
            if (!"408".equals(wrwmcNumber)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("噪声污染物的污染物名称编码为408", "PollutionBaseDataSaveValidator_27", "taxc-tdm-opplugin"));
            }
            // Noise accepts only methods 201 and 202.
            if (!Lists.newArrayList("201", "202").contains(wrwpfljsffNumber)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("噪声仅适用“自动监测”或“监测机构监测”，请确认。", "PollutionBaseDataSaveValidator_28", "taxc-tdm-opplugin"));
            }
        }
        //固体废物
        if ("104".equals(wrwlbNumber)) {
            List<String> numbers = PollutionBaseDataUtils.getNumber(wrwlbNumber, "");
            if (!numbers.contains(wrwmcNumber)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("当前选择的污染物名称不属于固体废物", "PollutionBaseDataSaveValidator_29", "taxc-tdm-opplugin"));
            }
            if (!"206".equals(wrwpfljsffNumber)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("固体废物的污染物排放量计算方法编码为206", "PollutionBaseDataSaveValidator_30", "taxc-tdm-opplugin"));
            }
        }
    }

    /**
     * 水污染物种类校验
     *
     * @param dataEntity
     */
    private void swrlValid(ExtendedDataEntity dataEntity) {
        // An empty kind is an error only for category 101. A filled kind must be one of 301 to 304
        // and the category must be 101; both messages can fire for the same record.
        DynamicObject currentObj = dataEntity.getDataEntity();
        String swrwzlNumber = getF7FieldNum(currentObj, "swrwzl");//水污染物种类
        String wrwlbNumber = getF7FieldNum(currentObj, "wrwlb");
        if (StringUtil.isEmpty(swrwzlNumber)) {
            if ("101".equals(wrwlbNumber)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("当污染物类别是水污染物时，必须录入水污染物种类", "PollutionBaseDataSaveValidator_31", "taxc-tdm-opplugin"));
            }
        } else {
            if (!Lists.newArrayList("301", "302", "303", "304").contains(swrwzlNumber)) {
                addErrorMessage(dataEntity, String.format(ResManager.loadKDString("非法的水污染物种类编码：%s", "PollutionBaseDataSaveValidator_32", "taxc-tdm-opplugin"), swrwzlNumber));
            }
            if (!"101".equals(wrwlbNumber)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("污染物种类不是水污染物，请重新选择", "PollutionBaseDataSaveValidator_33", "taxc-tdm-opplugin"));
            }
        }
    }

    /**
     * Returns "" for an unset reference, so comparisons with code literals are false and isEmpty
     * checks are true rather than failing on null.
     */
    private String getF7FieldNum(DynamicObject currentObj, String field) {
        DynamicObject dynamicObject = currentObj.getDynamicObject(field);
        return dynamicObject != null ? dynamicObject.getString("number") : "";
    }

    /**
     * Same convention as getF7FieldNum, but reads the display name.
     */
    private String getF7FieldName(DynamicObject currentObj, String field) {
        DynamicObject dynamicObject = currentObj.getDynamicObject(field);
        return dynamicObject != null ? dynamicObject.getString("name") : "";
    }

    /**
     * 税种卡片包含该污染物。
     *
     * @param dataEntity
     */
    private void hasBasicValid(ExtendedDataEntity dataEntity) {
        // Finds the tax org by org number, then looks up the project name of the category in the
        // WRWZL business definition for use in the message. The org's card entries must list the
        // category in hjbhs_pollutanttype.
        DynamicObject currentObj = dataEntity.getDataEntity();
        String wrwlbNumber = getF7FieldNum(currentObj, "wrwlb");//污染物类别
        //根据组织，查看是否选择了当前污染物
        QFilter orgFilter = new QFilter("org.number", "=", getF7FieldNum(currentObj, "org"));
        DynamicObject org = QueryServiceHelper.queryOne("bastax_taxorg", "org.id as id,org.number as number", new QFilter[]{orgFilter});
        QFilter wrwzlFilter = new QFilter("number", "in", Lists.newArrayList("WRWZL"));
        QFilter subnumberFilter = new QFilter("entry_detail.subnumber", "=", wrwlbNumber);
        DynamicObject wrwlbObj = QueryServiceHelper.queryOne("tpo_hbs_bizdef", "entry_detail.id,entry_detail.subnumber,entry_detail.projectname", new QFilter[]{wrwzlFilter, subnumberFilter});
        // A category outside 101 to 104 is reported as illegal. A valid code whose definition row
        // is not found takes the same path and gets the same message.
        if (Lists.newArrayList("101", "102", "103", "104").contains(wrwlbNumber) && wrwlbObj != null) {
            // hjbhs_pollutanttype is a comma-separated list. "101,103" splits into 101 and 103, so
            // category 103 passes and 102 fails. Whole codes are compared, not substrings.
            Predicate<DynamicObject> predicate = s ->
                    Arrays.stream(s.getString("hjbhs_pollutanttype").split(",")).collect(Collectors.toList()).contains(wrwlbNumber);
            if (!PollutionBaseDataUtils.validHbsEntityBaseData(org.getLong("id"), predicate)) {
                addErrorMessage(dataEntity, String.format(ResManager.loadKDString("税种卡片未包含%s", "PollutionBaseDataSaveValidator_34", "taxc-tdm-opplugin"), wrwlbObj.getString("entry_detail.projectname")));
            }
        } else {
            addErrorMessage(dataEntity, String.format(ResManager.loadKDString("非法的污染物类别编码：%s", "PollutionBaseDataSaveValidator_35", "taxc-tdm-opplugin"), wrwlbNumber));
        }
    }

    /**
     * Skips the check if either date is missing. Otherwise the start must fall on day 1 and the
     * end on the last day of its own month.
     */
    private void timeValid(ExtendedDataEntity dataEntity) {
        DynamicObject currentObj = dataEntity.getDataEntity();
        Date startdate = currentObj.getDate("startdate");
        Date enddate = currentObj.getDate("enddate");
        if (startdate == null || enddate == null) {
            return;
        }
        int dayOfDate = DateUtils.getDayOfDate(startdate);
        if (dayOfDate != 1) {
            addErrorMessage(dataEntity, ResManager.loadKDString("税款所属期起必须是月初1号。", "PollutionBaseDataSaveValidator_36", "taxc-tdm-opplugin"));
        }
        // The month end is computed from the end date itself, so an end on day 30 of a 31-day
        // month fails while day 28 of a 28-day month passes.
        int lastDayOfMonth = DateUtils.getDayOfDate(DateUtils.getLastDateOfMonth(enddate));
        int dayOfEndDate = DateUtils.getDayOfDate(enddate);
        if (lastDayOfMonth != dayOfEndDate) {
            addErrorMessage(dataEntity, ResManager.loadKDString("税款所属期止必须是月末最后1天。", "PollutionBaseDataSaveValidator_37", "taxc-tdm-opplugin"));
        }
        // Equal dates are not after each other, so a start equal to the end passes this test.
        if (startdate.after(enddate)) {
            addErrorMessage(dataEntity, ResManager.loadKDString("税源有效期止的时间应晚于税源有效期起的时间。", "PollutionBaseDataSaveValidator_38", "taxc-tdm-opplugin"));
        }
    }

    /**
     * 唯一性校验
     *
     * @param dataEntity
     */
    private void repeatValid(ExtendedDataEntity dataEntity) {
        // Builds a key from org, number, category, kind, name code and both dates, where the dates
        // are formatted by Date.toString. The key catches exact repeats within the batch, and a
        // database query catches stored records of the same org, number, category and name whose
        // period overlaps.
        DynamicObject currentObj = dataEntity.getDataEntity();
        Long pkValue = (Long) currentObj.getPkValue();
        String orgNum = getF7FieldNum(currentObj, "org");
        String number = currentObj.getString("number");
        String wrwlb = getF7FieldNum(currentObj, "wrwlb");
        String swrwzl = getF7FieldNum(currentObj, "swrwzl");
        String wrwmcNum = getF7FieldNum(currentObj, "wrwmc");
        Date startDate = currentObj.getDate("startdate");
        Date endDate = currentObj.getDate("enddate");
        String key = String.format("%s_%s_%s_%s_%s_%s_%s", orgNum, number, wrwlb, swrwzl, wrwmcNum, startDate, endDate);
        // The four ORed alternatives cover a stored period containing the new start, containing
        // the new end, lying inside the new period, or enclosing it. The id filter excludes the
        // record itself, so re-saving an existing record does not match its own row.
        List<QFilter> qFilters = new ArrayList<>(Arrays.asList(
                new QFilter("org.number", "=", orgNum),
                new QFilter("number", "=", number),
                new QFilter("wrwlb.number", "=", wrwlb),
                new QFilter("wrwmc.number", "=", wrwmcNum),
                new QFilter("startdate", "<=", startDate).and(new QFilter("enddate", ">", startDate))
                        .or(new QFilter("startdate", "<", endDate).and(new QFilter("enddate", ">=", endDate)))
                        .or(new QFilter("startdate", ">=", startDate).and(new QFilter("enddate", "<=", endDate)))
                        .or(new QFilter("startdate", "<=", startDate).and(new QFilter("enddate", ">=", endDate))),
                new QFilter("id", "!=", pkValue)));
        // The kind filter is added only when a kind is set, so a record without a kind is compared
        // against stored rows of any kind. The key, by contrast, always includes the kind, even
        // when it is "".
        if (StringUtil.isNotEmpty(swrwzl)) {
            qFilters.add(new QFilter("swrwzl.number","=",swrwzl));
        }
        // For codes whose name is typed as free text, that text joins both the key and the filter.
        // Two rows with code 405 but different free-text names are therefore not duplicates.
        if ("405".equals(wrwmcNum)) {
            String otherWrwmc = currentObj.getString("cpwxsdwrwmc");
            qFilters.add(new QFilter("cpwxsdwrwmc", "=", otherWrwmc));
            key = key + "_" + otherWrwmc;
        } else if ("406".equals(wrwmcNum)) {
            String otherWrwmc = currentObj.getString("cycsdwrwmc");
            qFilters.add(new QFilter("cycsdwrwmc", "=", otherWrwmc));
            key = key + "_" + otherWrwmc;
        } else if ("407".equals(wrwmcNum)) {
            String otherWrwmc = currentObj.getString("hygcpfwrwmc");
            qFilters.add(new QFilter("hygcpfwrwmc", "=", otherWrwmc));
            key = key + "_" + otherWrwmc;
        } else if ("40404".equals(wrwmcNum)) {
            String otherWrwmc = currentObj.getString("qtgtfw");
            qFilters.add(new QFilter("qtgtfw", "=", otherWrwmc));
            key = key + "_" + otherWrwmc;
        }
        // The batch check needs an exact key match, not an overlap. Only the second and later rows
        // with a key are flagged, while the first one is stored and stays unflagged by this test.
        if (map.containsKey(key)) {
            addErrorMessage(dataEntity, ResManager.loadKDString("已存在相同数据，请确认当前录入的信息。", "PollutionBaseDataSaveValidator_39", "taxc-tdm-opplugin"));
        } else {
            map.put(key, currentObj);
        }
        // A record can receive the duplicate message twice, once from the batch map and once from
        // the database query.
        if (QueryServiceHelper.exists("tdm_pollution_basedata", qFilters.toArray(new QFilter[qFilters.size()]))) {
            addErrorMessage(dataEntity, ResManager.loadKDString("已存在相同数据，请确认当前录入的信息。", "PollutionBaseDataSaveValidator_39", "taxc-tdm-opplugin"));
        }
    }

}
