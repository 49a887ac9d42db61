/*
 * Validates imported research-project work-hour rows before save, checking each row's tax org,
 * cost center, project, date range and overlap with other periods. validate makes two passes over
 * the imported rows. The first pass collects ids for the lookup queries and groups each row's
 * period under an org_project_person key; stored records for the same keys are then added to those
 * groups. The three check methods return the sets of usable orgs, projects and cost centers. The
 * second pass adds every applicable error to each row and marks the row's data source.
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
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * @Description 研发项目工时信息导入校验类
 */
public class RdWorkHoursDetailImportValidator extends AbstractValidator {
    @Override
    public void validate() {

        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // 已分配权限的组织
        long currUserId = RequestContext.get().getCurrUserId();
        HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getUserHasPermOrgs(currUserId, true);
        boolean isAllOrgPerm = hasPermOrgResult.hasAllOrgPerm();
        // Stays null when the user has all-org permission; the null check at 56 covers that path.
        List<Long> hasPermOrgIds = null;
        if (!isAllOrgPerm) {
            hasPermOrgIds = hasPermOrgResult.getHasPermOrgs();
        }

        Map<String, List<ImportDateCheckParams>> dateMap = new HashMap<>(16);
        Set<Long> taxOrgIdSet = new HashSet<>(16);
        Set<Long> costCenterSet = new HashSet<>(16);
        Set<Long> devProjectIdSet = new HashSet<>(16);
        Set<String> personNoSet = new HashSet<>(16);

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject info = dataEntity.getDataEntity();

            DynamicObject taxOrg = info.getDynamicObject("taxorg");
            long taxOrgId = taxOrg.getLong("id");
            // Only orgs the user may access enter taxOrgIdSet, so rows under any other org fail
            // the existence check at 106, because checkTaxOrg queries only this set.
            if (isAllOrgPerm) {
                taxOrgIdSet.add(taxOrgId);
            } else {
                if (hasPermOrgIds != null && hasPermOrgIds.contains(taxOrgId)) {
                    taxOrgIdSet.add(taxOrgId);
                }
            }
            DynamicObject costCenter = info.getDynamicObject("costcenter");
            if (costCenter != null) {
                costCenterSet.add(costCenter.getLong("id"));
            }
            devProjectIdSet.add(info.getDynamicObject("devproject").getLong("id"));
            personNoSet.add(info.getString("personno"));

            // The key joins tax org id, project id and person number, for example 100_200_E01;
            // rows sharing a key are compared for overlapping periods. Imported rows get a key
            // even when their org is not permitted.
            String key = info.getDynamicObject("taxorg").getLong("id") + "_" + info.getDynamicObject("devproject").getLong("id") + "_" + info.getString("personno");
            ImportDateCheckParams value = new ImportDateCheckParams(info.getLong("id"), info.getDate("startdate"), info.getDate("enddate"));
            List<ImportDateCheckParams> dateList = new ArrayList<>();
            // Appends to the list already held for this key, or starts a new one, so several
            // imported rows for the same person and project are checked against each other.
            if (dateMap.containsKey(key)) {
                dateList = dateMap.get(key);
            }

            dateList.add(value);
            dateMap.put(key, dateList);
        }

        // 查询所有的研发项目工时信息
        QFilter filter = new QFilter("taxorg", "in", taxOrgIdSet);
        filter.and("devproject", "in", devProjectIdSet);
        filter.and("personno", "in", personNoSet);
        // The filter matches each field on its own, so stored records are regrouped by the key
        // rebuilt at 85. Groups whose key no imported row uses are never read by
        // checkIsDateOverlap.
        DynamicObjectCollection cols = QueryServiceHelper.query("tdm_rd_workhours_detail", "id, taxorg, devproject, personno, startdate, enddate",
                filter.toArray());
        for (DynamicObject col : cols) {
            // Stored rows come back as flat query columns, so taxorg and devproject are read
            // directly as ids here.
            String key = col.getLong("taxorg") + "_" + col.getLong("devproject") + "_" + col.getString("personno");
            // A stored copy of an imported row carries the same id and is skipped by the id
            // comparison in checkIsDateOverlap.
            ImportDateCheckParams dateCheck = new ImportDateCheckParams(col.getLong("id"), col.getDate("startdate"), col.getDate("enddate"));
            List<ImportDateCheckParams> dateList = new ArrayList<>();
            if (dateMap.containsKey(key)) {
                dateList = dateMap.get(key);
            }
            dateList.add(dateCheck);
            dateMap.put(key, dateList);
        }

        // 符合条件的税务组织
        Set<Long> rightTaxOrgSet = this.checkTaxOrg(taxOrgIdSet);
        // 符合条件的研发项目
        Set<Long> yfxmIdSet = this.checkYFXM(rightTaxOrgSet);
        // 符合条件的成本中心
        Set<Long> enableCostIdSet = this.checkCostCenter(costCenterSet);

        // Second pass: each row collects every error that applies rather than stopping at the
        // first one.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject info = dataEntity.getDataEntity();
            DynamicObject taxOrg = info.getDynamicObject("taxorg");
            long taxOrgId = taxOrg.getLong("id");
            if (!rightTaxOrgSet.contains(taxOrgId)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("税务组织不存在，请修改；", "RdWorkHoursDetailImportValidator_0", "taxc-tdm-opplugin"));
            }
            DynamicObject costCenter = info.getDynamicObject("costcenter");
            if (costCenter != null) {
                if (!enableCostIdSet.contains(costCenter.getLong("id"))) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("成本中心名称不存在，请修改；", "RdWorkHoursDetailImportValidator_1", "taxc-tdm-opplugin"));
                }
            }

            DynamicObject devProject = info.getDynamicObject("devproject");
            long devProjectId = devProject.getLong("id");
            // A project passes if it belongs to any qualifying tax org in the batch, not
            // necessarily this row's org.
            if (!yfxmIdSet.contains(devProjectId)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("研发项目编码不存在，请修改；", "RdWorkHoursDetailImportValidator_2", "taxc-tdm-opplugin"));
            }

            // 校验开始日期和结束日期
            Date startDate = info.getDate("startdate");
            Date endDate = info.getDate("enddate");
            // Equal dates pass; only a start strictly later than the end is rejected.
            if (startDate.compareTo(endDate) > 0) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("开始日期不得晚于结束日期；", "RdWorkHoursDetailImportValidator_3", "taxc-tdm-opplugin"));
            }

            // A range from the last day of one month to the first day of the next is rejected
            // here.
            if (this.checkIsOverMonth(startDate, endDate)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("日期不能跨月；", "RdWorkHoursDetailImportValidator_4", "taxc-tdm-opplugin"));
            }

            if (this.checkIsDateOverlap(info, dateMap)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("人员工号在研发项目编码录入的工时记录存在交叉，请修改；", "RdWorkHoursDetailImportValidator_5", "taxc-tdm-opplugin"));
            }
            // Set on every row, whether or not errors were added above.
            info.set("datasource", ResManager.loadKDString("模板引入", "RdWorkHoursDetailImportValidator_6", "taxc-tdm-opplugin"));
        }
    }

    /**
     * Keeps only orgs flagged as taxpayer with status 1 and returns their org column values, which
     * validate compares with each row's tax org id.
     */
    private Set<Long> checkTaxOrg(Set<Long> taxOrgIdSet) {
        QFilter taxOrgFilter = new QFilter("id", "in", taxOrgIdSet);
        taxOrgFilter.and("istaxpayer", "=", Boolean.TRUE);
        taxOrgFilter.and("status", "=", "1");
        DynamicObjectCollection cols = QueryServiceHelper.query("bastax_taxorg", "org", taxOrgFilter.toArray());
        return cols.stream().map(col -> col.getLong("org")).collect(Collectors.toSet());
    }

    /**
     * Returns ids of projects owned by the qualifying orgs that have status C and enable 1.
     */
    private Set<Long> checkYFXM(Set<Long> rightTaxOrgSet) {
        QFilter filter = new QFilter("org", "in", rightTaxOrgSet);
        filter.and("status", "=", "C");
        filter.and("enable", "=", "1");
        DynamicObjectCollection cols = QueryServiceHelper.query("rdesd_yfxmxx", "id", filter.toArray());
        return cols.stream().map(col -> col.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * Returns the referenced cost centers whose enable flag is 1; rows without a cost center never
     * reach this check.
     */
    private Set<Long> checkCostCenter(Set<Long> costCenterSet) {
        QFilter filter = new QFilter("id", "in", costCenterSet);
        filter.and("enable", "=", "1");
        DynamicObjectCollection cols = QueryServiceHelper.query("bos_costcenter", "id", filter.toArray());
        return cols.stream().map(col -> col.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * 校验日期是否跨月
     *
     * @param startDate 开始日期
     * @param endDate   结束日期
     * @return 跨月时为 true
     */
    private Boolean checkIsOverMonth(Date startDate, Date endDate) {

        Calendar startCa = Calendar.getInstance();
        startCa.setTime(startDate);
        int startYear = startCa.get(Calendar.YEAR);
        int startMonth = startCa.get(Calendar.MONTH);

        Calendar endCa = Calendar.getInstance();
        endCa.setTime(endDate);
        int endYear = endCa.get(Calendar.YEAR);
        int endMonth = endCa.get(Calendar.MONTH);

        // Year and month are read from default-time-zone calendars. Different months return true,
        // and so does the same month in different years.
        return !(startYear == endYear && startMonth == endMonth);
    }

    /**
     * 校验日期是否交叉
     *
     * @param info    前端录入记录
     * @param dateMap 已有记录日期
     */
    private Boolean checkIsDateOverlap(DynamicObject info, Map<String, List<ImportDateCheckParams>> dateMap) {

        long taxOrgId = info.getDynamicObject("taxorg").getLong("id");
        long devProjectId = info.getDynamicObject("devproject").getLong("id");
        String personNo = info.getString("personno");
        long billId = info.getLong("id");

        String key = taxOrgId + "_" + devProjectId + "_" + personNo;
        // The list always exists, because the first pass registered every imported row under its
        // own key, and it contains the row itself.
        List<ImportDateCheckParams> dateChecks = dateMap.get(key);

        for (ImportDateCheckParams dateCheck : dateChecks) {
            // Skipping equal ids stops a row from matching itself or its stored copy.
            if (billId != dateCheck.getBillId()
                    && hasOverlap(info.getDate("startdate"), info.getDate("enddate"), dateCheck.getStartDate(), dateCheck.getEndDate())) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Touching boundaries count as overlap. With left 1–10 and right 10–20, the first clause fails
     * because 1 is before 10, but the third holds because 10 > 1 and 10 <= 10, so the result is
     * true.
     */
    private boolean hasOverlap(Date leftStartDate, Date leftEndDate, Date rightStartDate, Date rightEndDate) {

        return (leftStartDate.getTime() >= rightStartDate.getTime() && leftStartDate.getTime() <= rightEndDate.getTime())
                || (rightStartDate.getTime() >= leftStartDate.getTime() && rightStartDate.getTime() < leftEndDate.getTime())
                || (rightStartDate.getTime() > leftStartDate.getTime() && rightStartDate.getTime() <= leftEndDate.getTime());
    }


}
