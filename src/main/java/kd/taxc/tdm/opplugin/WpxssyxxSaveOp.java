/*
 * Adds a save validator that checks and adjusts each record before it is stored. For every entity
 * it checks that the start and end dates fit the paymentdeadline of the linked tdzzsxm project.
 * When they do, it moves the end date to month end and copies the deadline into sblimit. It then
 * rejects duplicates of organization, start date, sblimit and project, and repeated houtype values
 * in jmentry. Finally it sets ybtse from the hj value of the entryentity row at index 24, so that
 * collection must hold at least 25 rows. Errors are added as fatal messages and do not stop the
 * later checks.
 */
package kd.taxc.tdm.opplugin;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tdm.common.util.DateUtils;

public class WpxssyxxSaveOp extends AbstractOperationServicePlugIn {
    private static String STARTDATE = "startdate";
    private static String ENDDATE = "enddate";

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                // Every record in the save operation is checked on its own, so one bad record does
                // not skip checks on the others.
                for (ExtendedDataEntity dataEntity : this.dataEntities) {
                    DynamicObject dynamicObject = dataEntity.getDataEntity();
                    Date startdate = dynamicObject.getDate(STARTDATE);
                    Date enddate = dynamicObject.getDate(ENDDATE);
                    DynamicObject tdzzsxm = dynamicObject.getDynamicObject("tdzzsxm");
                    // The linked project supplies paymentdeadline, which drives both the date
                    // range check and the sblimit value written below.
                    String paymentdeadline = tdzzsxm.getString("paymentdeadline");
                    //校验所属时段是否与申报期限一致
                    if (!DateUtils.validDateRange(paymentdeadline, startdate, enddate)) {
                        // Only the value month gets the whole-month message; any other deadline
                        // gets the whole-quarter message.
                        if ("month".equals(paymentdeadline)) {
                            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("所属税期与项目缴纳期限不一致，必须为整月度；", "WpxssyxxSaveOp_0", "taxc-tdm-opplugin"));
                        } else {
                            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("所属税期与项目缴纳期限不一致，必须为整季度；", "WpxssyxxSaveOp_1", "taxc-tdm-opplugin"));
                        }
                    } else {
                        //结束日取整月末
                        dynamicObject.set(ENDDATE, DateUtils.getLastDateOfMonth(enddate));
                        //申报周期
                        dynamicObject.set("sblimit", paymentdeadline);
                    }
                    //税务组织+所属税期起+申报周期+项目名称 的组合值重复性校验
                    QFilter startFilter = new QFilter(STARTDATE, "=", startdate);
                    // If the date check failed, sblimit was not updated above, so this filter uses
                    // whatever value the record already held.
                    QFilter sblimitFilter = new QFilter("sblimit", "=", dynamicObject.get("sblimit"));
                    QFilter orgFilter = new QFilter("org", "=", dynamicObject.get("org.id"));
                    QFilter tdzzsxmFilter = new QFilter("tdzzsxm", "=", tdzzsxm.get("id"));
                    // Excluding the record's own id keeps a re-save of an existing record from
                    // matching itself.
                    QFilter idFilter = new QFilter("id", "!=", dynamicObject.get("id"));
                    if (QueryServiceHelper.exists("tdm_tdzzs_wpxsswdj", new QFilter[]{startFilter, sblimitFilter, orgFilter, tdzzsxmFilter, idFilter})) {
                        this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("“税务组织” “所属税期起” “项目名称” “所属税期止” 的组合值与其他表单重复，请至少修改一项。", "WpxssyxxSaveOp_2", "taxc-tdm-opplugin"));
                    }
                    //同一房屋类型只能维护一个减免性质
                    DynamicObjectCollection jmentry = dynamicObject.getDynamicObjectCollection("jmentry");
                    // Counting distinct houtype values against the row count finds repeats. Rows
                    // A, A, B give 2 distinct values for 3 rows, so the error is raised.
                    int houtypeCount = (int) jmentry.stream().map(s -> s.getString("houtype")).distinct().count();
                    if (jmentry.size() != houtypeCount) {
                        this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("同一房屋类型仅可维护一个减免性质。", "WpxssyxxSaveOp_3", "taxc-tdm-opplugin"));
                    }
                    //应补退税额
                    DynamicObjectCollection entryentity = dynamicObject.getDynamicObjectCollection("entryentity");
                    //总计应补（退）的税额
                    dynamicObject.set("ybtse",entryentity.get(24).getString("hj"));
                }
            }
        });
    }
}
