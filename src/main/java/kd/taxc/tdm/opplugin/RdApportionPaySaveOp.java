/*
 * Adds a save-time validator for R&D apportionment records. It checks that the tax organization is
 * among the user's permitted taxpayer organizations and that the start date is the first of a
 * month. It also checks that the project is visible to that organization as base data, is enabled
 * and has status C, and that the cost type is enabled. Each check is skipped when its field is
 * empty, and failures add row messages without stopping the other checks.
 */
package kd.taxc.tdm.opplugin;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.TaxcCombineDataServiceHelper;

/**
 * @Description 研发分摊保存插件
 */
public class RdApportionPaySaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Declares the four fields the validator reads, so they are loaded onto the entities
        // passed to it.
        e.getFieldKeys().add("taxorg");
        e.getFieldKeys().add("startdate");
        e.getFieldKeys().add("project");
        e.getFieldKeys().add("costtype");
    }

    /**
     * 添加校验器
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                Long currUserId = RequestContext.get().getCurrUserId();
                // Fetched once for the whole batch. A null result list makes every row that has a
                // tax organization fail.
                TaxResult<List<Long>> listTaxResult = TaxcCombineDataServiceHelper.queryTaxcOrgIdsByIsTaxpayerWithPerm(currUserId);
                // 有权限的纳税人税务组织
                List<Long> data = listTaxResult.getData();
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    // 数据实体的DB数据
                    DynamicObject info = dataEntity.getDataEntity();
                    DynamicObject taxOrg = info.getDynamicObject("taxorg");
                    // Rows without a tax organization skip this check. They also skip the project
                    // check below, which needs the organization to build its filter.
                    if(null!=taxOrg) {
                        if(data==null||!data.contains(taxOrg.getLong("id"))) {
                            this.addErrorMessage(dataEntity, ResManager.loadKDString("满足校验条件的税务组织不存在，请修改；", "RdApportionPaySaveOp_0", "taxc-tdm-opplugin"));
                        }
                    }

                    Date startDate = info.getDate("startdate");
                    if (null != startDate) {
                        Calendar startCa = Calendar.getInstance();
                        startCa.setTime(startDate);
                        // Calendar.DATE is the day of the month, so a start on the 15th is
                        // rejected while any 1st passes.
                        int startDay = startCa.get(Calendar.DATE);
                        if (startDay != 1) {
                            this.addErrorMessage(dataEntity, ResManager.loadKDString("开始日期只能选择每月1日；", "RdApportionPaySaveOp_1", "taxc-tdm-opplugin"));
                        }
                    }
                    DynamicObject project = info.getDynamicObject("project");
                    if(null!=project&&null!=taxOrg) {
                        // The project query runs once per row because the visible project set
                        // depends on that row's tax organization. The project must be in that set
                        // and also be enabled with status C.
                        QFilter projectFilter = BaseDataServiceHelper.getBaseDataFilter("bd_project", taxOrg.getLong("id"));
                        DynamicObjectCollection projectDys = QueryServiceHelper.query("bd_project", "id", new QFilter[]{projectFilter});
                        Set<Long> projectIdSet = new HashSet<>(16);
                        for (DynamicObject row : projectDys) {
                            projectIdSet.add(row.getLong("id"));
                        }

                        long id = project.getLong("id");
                        boolean enable = project.getBoolean("enable");
                        String status = project.getString("status");
                        if (!projectIdSet.contains(id)
                                || !enable
                                || !"C".equals(status)) {
                            this.addErrorMessage(dataEntity, ResManager.loadKDString("满足校验条件的项目编码不存在，请修改；", "RdApportionPaySaveOp_2", "taxc-tdm-opplugin"));
                        }
                    }

                    DynamicObject costType = info.getDynamicObject("costtype");
                    if(null!=costType) {
                        // Only the cost type's enable flag is checked here; no status test
                        // applies.
                        boolean enable = costType.getBoolean("enable");
                        if (!enable) {
                            this.addErrorMessage(dataEntity, ResManager.loadKDString("满足校验条件的研发人员费用类型不存在，请修改；", "RdApportionPaySaveOp_3", "taxc-tdm-opplugin"));
                        }
                    }
                }
            }
        });
    }
}
