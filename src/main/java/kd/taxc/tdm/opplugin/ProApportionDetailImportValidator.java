/*
 * Checks imported project apportion detail rows before they are saved, and labels each row as
 * template-imported. A first pass collects the tax organization, R&D project, cost center and
 * share type ids of the batch. It also groups each row's period under a four-part key. Stored
 * detail rows with matching ids are then added to the same groups. Four lookups find which
 * referenced records are usable. A second pass then reports missing references, bad periods and
 * periods that overlap another row in the same group. Errors pile up per row, so one row can get
 * several messages.
 */
package kd.taxc.tdm.opplugin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * @Description 项目分摊明细引入校验插件
 */
public class ProApportionDetailImportValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        // 获取用户带权限的组织
        long currUserId = RequestContext.get().getCurrUserId();
        HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getUserHasPermOrgs(currUserId, true);
        // 是否有全部组织 true-是
        boolean isAllOrgPerm = hasPermOrgResult.hasAllOrgPerm();
        List<Long> hasPermOrgIds = null;
        if (!isAllOrgPerm) {
            hasPermOrgIds = hasPermOrgResult.getHasPermOrgs();
        }

        // These sets feed the IN filters of the lookups below. taxOrgIdSet keeps only permitted
        // organizations, so a row with an unpermitted one later fails the tax organization check.
        Set<Long> taxOrgIdSet = new HashSet<>(16);
        Set<Long> costCenterSet = new HashSet<>(16);
        Set<Long> shareTypeSet = new HashSet<>(16);
        Set<Long> devProjectIdSet = new HashSet<>(16);
        // Groups periods by taxorg_devproject_costcenter_sharetype. For example, tax org 100,
        // project 200, no cost center and share type 300 give the key 100_200_0_300.
        Map<String, List<ImportDateCheckParams>> dateMap = new HashMap<>(16);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject info = dataEntity.getDataEntity();

            // 将有权限的组织过滤出来
            DynamicObject taxOrg = info.getDynamicObject("taxorg");
            long taxOrgId = taxOrg.getLong("id");
            if (isAllOrgPerm) {
                taxOrgIdSet.add(taxOrgId);
            } else {
                if (hasPermOrgIds != null && hasPermOrgIds.contains(taxOrgId)) {
                    taxOrgIdSet.add(taxOrgId);
                }
            }

            // 研发项目
            DynamicObject devproject = info.getDynamicObject("devproject");
            long devProjectId = devproject.getLong("id");
            devProjectIdSet.add(devProjectId);

            // 成本中心
            DynamicObject costcenter = info.getDynamicObject("costcenter");
            // 0 marks a row without a cost center. It keeps this key equal to the one rebuilt in
            // the second pass, and it puts 0 into the cost center filter set.
            long costCenterId = 0;
            if (costcenter != null) {
                costCenterId = costcenter.getLong("id");
            }
            costCenterSet.add(costCenterId);
            // 分摊类型
            DynamicObject shareType = info.getDynamicObject("sharetype");
            long shareTypeId = shareType.getLong("id");
            shareTypeSet.add(shareTypeId);

            // Every batch row is added to its own group, so the lookup in the second pass always
            // finds a list that holds at least that row.
            ImportDateCheckParams checkParams = new ImportDateCheckParams(info.getLong("id"), info.getDate("startdate"), info.getDate("enddate"));
            String key = taxOrgId + "_" + devProjectId + "_" + costCenterId + "_" + shareTypeId;
            List<ImportDateCheckParams> dateList = new ArrayList<>();
            if (dateMap.containsKey(key)) {
                dateList = dateMap.get(key);
            }
            dateList.add(checkParams);
            dateMap.put(key, dateList);
        }

        // Stored rows matching all four id sets are merged into the groups. The sets are matched
        // independently, so combinations absent from the batch may also come back, but they land
        // under keys that no batch row looks up.
        QFilter filter = new QFilter("taxorg", QCP.in, taxOrgIdSet);
        filter.and("devproject", QCP.in, devProjectIdSet);
        filter.and("costcenter", QCP.in, costCenterSet);
        filter.and("sharetype", QCP.in, shareTypeSet);
        DynamicObjectCollection cols = QueryServiceHelper.query("tdm_pro_apportion_detail", "id,taxorg,devproject,costcenter,sharetype,startdate,enddate", new QFilter[]{filter});
        for (DynamicObject col : cols) {
            String key = col.getLong("taxorg") + "_" + col.getLong("devproject") + "_" + col.getString("costcenter") + "_" + col.getLong("sharetype");
            ImportDateCheckParams dateCheck = new ImportDateCheckParams(col.getLong("id"), col.getDate("startdate"), col.getDate("enddate"));
            List<ImportDateCheckParams> dateList = new ArrayList<>();
            if (dateMap.containsKey(key)) {
                dateList = dateMap.get(key);
            }
            dateList.add(dateCheck);
            dateMap.put(key, dateList);
        }


        Set<Long> rightTaxOrgSet = new HashSet<>(16);
        Set<Long> yfxmIdSet = new HashSet<>(16);
        Set<Long> enableCostIdSet = new HashSet<>(16);
        Set<Long> enableShareTypeSet = new HashSet<>(16);

        // A tax organization counts as valid only if it is in the permitted set, is a taxpayer and
        // has status 1. Its org id is what fills rightTaxOrgSet.
        QFilter taxOrgFilter = new QFilter("id", QCP.in, taxOrgIdSet);
        taxOrgFilter.and("istaxpayer", QCP.equals, Boolean.TRUE);
        taxOrgFilter.and("status", QCP.equals, "1");
        DynamicObjectCollection taxOrgData = QueryServiceHelper.query("bastax_taxorg", "org", new QFilter[]{taxOrgFilter});
        for (DynamicObject row : taxOrgData) {
            rightTaxOrgSet.add(row.getLong("org"));
        }

        // R&D projects are accepted only when they belong to one of those valid organizations,
        // have status C and are enabled. So a row with an invalid tax organization also fails its
        // project check.
        QFilter yfxmFilter = new QFilter("org", QCP.in, rightTaxOrgSet);
        yfxmFilter.and("status", QCP.equals, "C");
        yfxmFilter.and("enable", QCP.equals, "1");
        DynamicObjectCollection yfxmData = QueryServiceHelper.query("rdesd_yfxmxx", "id", new QFilter[]{yfxmFilter});
        for (DynamicObject row : yfxmData) {
            yfxmIdSet.add(row.getLong("id"));
        }

        // Cost centers and share types need only be enabled. The 0 placeholder matches no record,
        // but rows without a cost center skip that test anyway.
        QFilter costCenterFilter = new QFilter("id", QCP.in, costCenterSet);
        costCenterFilter.and("enable", QCP.equals, "1");
        DynamicObjectCollection costCenterData = QueryServiceHelper.query("bos_costcenter", "id", new QFilter[]{costCenterFilter});
        for (DynamicObject row : costCenterData) {
            enableCostIdSet.add(row.getLong("id"));
        }

        QFilter shareTypeFilter = new QFilter("id", QCP.in, shareTypeSet);
        shareTypeFilter.and("enable", QCP.equals, "1");
        DynamicObjectCollection shareTypeData = QueryServiceHelper.query("rdesd_share_type", "id", new QFilter[]{shareTypeFilter});
        for (DynamicObject row : shareTypeData) {
            enableShareTypeSet.add(row.getLong("id"));
        }

        for (ExtendedDataEntity dataEntity : dataEntities) {
            // 数据实体的DB数据
            DynamicObject info = dataEntity.getDataEntity();
            // 税务组织
            DynamicObject taxOrg = info.getDynamicObject("taxorg");
            long taxOrgId = taxOrg.getLong("id");
            // Adding a message does not stop the loop, so the remaining checks still run for this
            // row.
            if (!rightTaxOrgSet.contains(taxOrgId)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("税务组织不存在，请修改；", "ProApportionDetailImportValidator_0", "taxc-tdm-opplugin"));
            }

            // Start and end dates must fall in the same month of the same year. The 31st of one
            // month to the 1st of the next fails the month test, and the same month in different
            // years fails the year test.
            Date startDate = info.getDate("startdate");
            Calendar startCa = Calendar.getInstance();
            startCa.setTime(startDate);
            int startYear = startCa.get(Calendar.YEAR);
            int startMonth = startCa.get(Calendar.MONTH);

            Date endDate = info.getDate("enddate");
            Calendar endCa = Calendar.getInstance();
            endCa.setTime(endDate);
            int endYear = endCa.get(Calendar.YEAR);
            int endMonth = endCa.get(Calendar.MONTH);
            if (startDate.compareTo(endDate) > 0) {
                addErrorMessage(dataEntity, ResManager.loadKDString("开始日期不得晚于结束日期；", "ProApportionDetailImportValidator_1", "taxc-tdm-opplugin"));
            }
            if (startYear != endYear || startMonth != endMonth) {
                addErrorMessage(dataEntity, ResManager.loadKDString("日期不能跨月；", "ProApportionDetailImportValidator_2", "taxc-tdm-opplugin"));
            }

            // 研发项目
            DynamicObject devProject = info.getDynamicObject("devproject");
            long devProjectId = devProject.getLong("id");
            if (!yfxmIdSet.contains(devProjectId)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("研发项目编码不存在，请修改；", "ProApportionDetailImportValidator_3", "taxc-tdm-opplugin"));
            }
            // 成本中心
            DynamicObject costCenter = info.getDynamicObject("costcenter");
            // Defaults to 0 exactly as in the first pass, so the key built below matches the group
            // this row was filed under.
            long costCenterId = 0;
            if (costCenter != null) {
                costCenterId = costCenter.getLong("id");
                if (!enableCostIdSet.contains(costCenterId)) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("成本中心名称不存在，请修改；", "ProApportionDetailImportValidator_4", "taxc-tdm-opplugin"));
                }
            }
            // 分摊类型
            DynamicObject shareType = info.getDynamicObject("sharetype");
            long shareTypeId = shareType.getLong("id");
            if (!enableShareTypeSet.contains(shareTypeId)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("分摊类型不存在，请修改；", "ProApportionDetailImportValidator_5", "taxc-tdm-opplugin"));
            }
            // The overlap search compares this row with every other member of its group, which can
            // be other batch rows or stored rows. Entries with the same id are skipped, so a row
            // is never compared with itself or its own stored copy.
            boolean exists = false;
            String key = taxOrgId + "_" + devProjectId + "_" + costCenterId + "_" + shareTypeId;
            List<ImportDateCheckParams> dateChecks = dateMap.get(key);
            long billId = info.getLong("id");
            for (ImportDateCheckParams dateCheck : dateChecks) {
                if (billId == dateCheck.getBillId()) {
                    continue;
                }
                if (hasOverlap(info.getDate("startdate"), info.getDate("enddate"), dateCheck.getStartDate(), dateCheck.getEndDate())) {
                    exists = true;
                    break;
                }
            }
            if (exists) {
                addErrorMessage(dataEntity, ResManager.loadKDString("成本中心在研发项目编码录入的权重记录存在交叉，请修改；", "ProApportionDetailImportValidator_6", "taxc-tdm-opplugin"));
            }
            // Every row in the batch gets this label, whether or not errors were added.
            info.set("datasource", ResManager.loadKDString("模板引入", "ProApportionDetailImportValidator_7", "taxc-tdm-opplugin"));
        }
    }


    /**
     * The four tests look for either start falling within the other period, and touching ends
     * count. Days 1–15 and 15–31 of a month share day 15 and so overlap. Days 1–14 and 15–31 give
     * all four tests false and do not overlap.
     */
    private boolean hasOverlap(Date leftStartDate, Date leftEndDate, Date rightStartDate, Date rightEndDate) {
        return (leftStartDate.getTime() >= rightStartDate.getTime() && leftStartDate.getTime() < rightEndDate.getTime())
                || (leftStartDate.getTime() > rightStartDate.getTime() && leftStartDate.getTime() <= rightEndDate.getTime())
                || (rightStartDate.getTime() >= leftStartDate.getTime() && rightStartDate.getTime() < leftEndDate.getTime())
                || (rightStartDate.getTime() > leftStartDate.getTime() && rightStartDate.getTime() <= leftEndDate.getTime());
    }
}
