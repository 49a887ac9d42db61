/*
 * On save and on enable, enforces that at most one enabled cost report template exists for each
 * pair of creating organization and tax project. For each entity that will be enabled, it queries
 * the stored enabled templates with the same pair, excluding the entity itself. It also remembers
 * the pairs already seen in the batch.
 */
package kd.taxc.tdm.opplugin.realestateRevCost;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.enums.changemodel.EnableStatusEnum;
import kd.taxc.tdm.business.realestateRevCost.CostReportTplBussiness;

/**
 * 成本报表模板（不动产收入成本数据）保存、启用校验器
 * 1、在相同“创建组织”、“税务项目”下，仅能存在一条可用状态的成本报表模板
 */
public class CostTplValidator extends AbstractValidator {

    @Override
    public void validate() {
        String operateKey = this.getOperateKey();
        if("save".equals(operateKey)) {
            this.checkUnique();
        } else if ("enable".equals(operateKey)) {
            this.checkUnique();
        }
    }

    /**
     * Checks an entity only when getOperateKey is save or enable, so for any other key no entity
     * is checked.
     */
    public void checkUnique() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        Set<String> checkedKeys = new HashSet<>();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject data = dataEntity.getDataEntity();
            // Save checks templates already marked enabled, and enable checks templates that are
            // currently disabled, because those are the ones being switched on. Any other status
            // skips the check.
            boolean isNeedCheck = false;
            String enableStatus = data.getString("enable");
            if ("save".equals(this.getOperateKey())) {
                // 保存可用状态的模板时需要校验
                if (EnableStatusEnum.ENABLE.getValue().equals(enableStatus)) {
                    isNeedCheck = true;
                }
            }
            if ("enable".equals(this.getOperateKey())) {
                // 启用禁用状态的模板时需要校验
                if (EnableStatusEnum.DISABLE.getValue().equals(enableStatus)) {
                    isNeedCheck = true;
                }
            }
            if (isNeedCheck) {
                DynamicObject createorg = data.getDynamicObject("createorg");
                DynamicObject taxproject = data.getDynamicObject("taxproject");
                // createorg must be set on every template that is checked, or reading its id
                // fails.
                QFilter filter = new QFilter("createorg", "=", createorg.getLong("id"));
                // A template with no tax project is matched against stored rows whose taxproject
                // is 0.
                if (taxproject == null) {
                    filter.and(new QFilter("taxproject", "=", 0L));
                } else {
                    filter.and(new QFilter("taxproject", "=", taxproject.getLong("id")));
                }
                filter.and(new QFilter("enable", "=", EnableStatusEnum.ENABLE.getValue()));
                // Excludes the template itself, so saving an already enabled template again does
                // not clash with its own stored row.
                filter.and(new QFilter("id", "!=", data.getLong("id")));
                DynamicObject[] ids = CostReportTplBussiness.queryCostReportTplByFilter(filter, "id");
                // Any other enabled template with the same organization and tax project, stored or
                // checked earlier in this batch, blocks the operation.
                String key = createorg.getLong("id") + "_" + (taxproject == null ? 0L : taxproject.getLong("id"));
                // Example: two new enabled templates for organization 5 with no tax project both
                // build the key "5_0". The first one passes and the second fails because add
                // returns false.
                if (ids.length > 0 || !checkedKeys.add(key)) {
                    this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("相同“创建组织”、“税务项目”下，仅能存在一条可用状态的成本报表模板。",
                            "CostTplValidator_0", "taxc-tdm-opplugin"));
                }
            }


        }
    }

}
