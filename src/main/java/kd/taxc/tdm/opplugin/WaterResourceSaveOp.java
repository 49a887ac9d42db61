/*
 * Checks data before saving and then fills in fields during the save transaction. For each entity
 * the validator runs these checks in order: the tax organization; when the taxsource's "qsxkzt" is
 * "1", that the tax period overlaps the taxsource's start and end dates; that the period start is
 * not after its end and matches a whole month or a whole season for the "jnqx" value; that no
 * "tcwat_declare_a_base" row already exists for the same source number and a matching
 * "tcvat_nsrxx" declaration; and finally rules based on "sysbb". beginOperationTransaction then
 * copies "org" and "billno" from the taxsource. When "sqljqsl" is empty, it fills it in through
 * getSqljqsl, which reads "bqljqsl" from the previous period's declaration.
 */
package kd.taxc.tdm.opplugin;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.tdm.common.util.DateUtils;
import kd.taxc.tdm.common.util.EmptyCheckUtils;
import kd.taxc.tdm.common.util.StringUtil;

/**
 * 水资源税申报数据保存校验
 *
 */
public class WaterResourceSaveOp extends AbstractOperationServicePlugIn {
    // 取水许可状态 已办理
    private static final String QSXKZT_HANDLED = "1";

    // 按月申报
    private static final String JNQX_AYSB = "aysb";
    //按季度申报
    private static final String JNQX_AJSB = "ajsb";


    /**
     * Errors added with addErrorMessage only skip the current entity. The two fatal checks return,
     * so entities after one that fails them are not checked at all.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new AbstractValidator() {

            @Override
            public void validate() {
            	
                for (ExtendedDataEntity dataEntity : this.dataEntities) {
                    DynamicObject dataEnt = dataEntity.getDataEntity();
                    
                    DynamicObject org = dataEnt.getDynamicObject("org");
					if(org != null) {
						// A failed org check ends processing for this entity. Entities with a null
						// org skip the check.
						if(!TaxcMainDataServiceHelper.isTaxcMainByOrgId(org.getLong("id")).isSuccess()) {
							this.addErrorMessage(dataEntity, ResManager.loadKDString("\u5f53\u524d\u7a0e\u52a1\u7ec4\u7ec7\u672a\u5ba1\u6838\u6216\u4e0d\u53ef\u7528\uff0c\u65e0\u6cd5\u6267\u884c\u5f53\u524d\u64cd\u4f5c\u3002", "WaterResourceSaveOp_0", "taxc-tdm-opplugin"));
							continue;
						}
					}
                    
                    DynamicObject taxsource = dataEnt.getDynamicObject("taxsource");
                    Date startDate = taxsource.getDate("startdate");
                    Date endDate = taxsource.getDate("enddate");

                    Date skssqq = dataEnt.getDate("skssqq");
                    Date skssqz = dataEnt.getDate("skssqz");

                    // 如果取水许可证已办理，本期税款所属期应在取水许可证有效期内
                    if (QSXKZT_HANDLED.equals(taxsource.getString("qsxkzt"))) {
                        // The period is rejected only when the two ranges do not overlap at all,
                        // that is, when the taxsource starts after the period ends or ends before
                        // it begins. A taxsource valid only from mid-month still passes for a
                        // period that covers that whole month.
                        if (startDate.compareTo(skssqz) > 0 || endDate.compareTo(skssqq) < 0) {
                            this.addErrorMessage(dataEntity, ResManager.loadKDString("\u7a0e\u6b3e\u6240\u5c5e\u671f\u4e0d\u5728\u53d6\u6c34\u8bb8\u53ef\u8bc1\u6709\u6548\u671f\u5185\uff0c\u8bf7\u4fee\u6539\u3002", "WaterResourceSaveOp_1", "taxc-tdm-opplugin"));
                            continue;
                        }
                    }

                    // 按缴纳期限校验：税款所属期起止需为整月或整季度
                    String jnqx = taxsource.getString("jnqx");

                    // A start after the end is rejected with the same message key
                    // (WaterResourceSaveOp_2) that the month and season checks use.
                    if (skssqq.compareTo(skssqz) > 0) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("\u201c\u7a0e\u6b3e\u6240\u5c5e\u671f\u8d77\u6b62\u201d\u5fc5\u987b\u4e3a\u6574\u6708\u6216\u6574\u5b63\u5ea6\uff0c\u8bf7\u4fee\u6539\u3002", "WaterResourceSaveOp_2", "taxc-tdm-opplugin"));
                        continue;
                    }

                    // The month bounds are computed from skssqq alone, so skssqz must be the last
                    // day of the same month as skssqq. A period running from the first of one
                    // month to the end of the next month fails.
                    if (JNQX_AYSB.equals(jnqx)) {
                        Date firstDateOfMonth = DateUtils.getFirstDateOfMonth(skssqq);
                        Date lastDateOfMonth = DateUtils.getLastDateOfMonth(skssqq);
                        // Dates are compared as DateUtils.format strings, not with compareTo.
                        if (!StringUtil.equals(DateUtils.format(skssqq), DateUtils.format(firstDateOfMonth))
                                || !StringUtil.equals(DateUtils.format(skssqz), DateUtils.format(lastDateOfMonth))) {
                            this.addErrorMessage(dataEntity, ResManager.loadKDString("\u201c\u7a0e\u6b3e\u6240\u5c5e\u671f\u8d77\u6b62\u201d\u5fc5\u987b\u4e3a\u6574\u6708\u6216\u6574\u5b63\u5ea6\uff0c\u8bf7\u4fee\u6539\u3002", "WaterResourceSaveOp_2", "taxc-tdm-opplugin"));
                            continue;
                        }

                    } else if (JNQX_AJSB.equals(jnqx)) {
                        // The season bounds are also computed from skssqq, so both ends must fall
                        // in the season that contains skssqq. For a "jnqx" that is neither monthly
                        // nor quarterly, the alignment check is skipped.
                        Date firstDateOfSeason = DateUtils.getFirstDateOfSeason(skssqq);
                        Date lastDateOfSeason = DateUtils.getLastDateOfSeason(skssqq);
                        if (!StringUtil.equals(DateUtils.format(skssqq), DateUtils.format(firstDateOfSeason))
                                || !StringUtil.equals(DateUtils.format(skssqz), DateUtils.format(lastDateOfSeason))) {
                            this.addErrorMessage(dataEntity, ResManager.loadKDString("\u201c\u7a0e\u6b3e\u6240\u5c5e\u671f\u8d77\u6b62\u201d\u5fc5\u987b\u4e3a\u6574\u6708\u6216\u6574\u5b63\u5ea6\uff0c\u8bf7\u4fee\u6539\u3002", "WaterResourceSaveOp_2", "taxc-tdm-opplugin"));
                            continue;
                        }
                    }

                    // The declaration headers are matched on the taxsource's org and tax
                    // authority, the exact period ends and the type "szys_a". The same filter set
                    // is rebuilt in getSqljqsl for the previous period.
                    QFilter orgFilter = new QFilter("org", "=", taxsource.getLong("org_id"));
                    QFilter skssqqFilter = new QFilter("skssqq", "=", skssqq);
                    QFilter skssqzFilter = new QFilter("skssqz", "=", skssqz);
                    QFilter sbzlFilter = new QFilter("type", "=", "szys_a");
                    QFilter taxAuthorityFilter = new QFilter("taxauthority", "=", taxsource.getLong("taxauthority_id"));
                    DynamicObjectCollection sbbCol = QueryServiceHelper.query("tcvat_nsrxx", "id", new QFilter[]{orgFilter, skssqqFilter, skssqzFilter, sbzlFilter, taxAuthorityFilter});
					List<String> sbbids = sbbCol.stream().map(d -> d.getString("id")).collect(Collectors.toList());

					QFilter sourceNoFilter = new QFilter("szybh", "=", taxsource.getString("number"));
                    QFilter sbbidFilter = new QFilter("sbbid", "in", sbbids);
                    // A hit means a base row with this taxsource's number already belongs to one
                    // of the matching declaration headers.
                    boolean exists = QueryServiceHelper.exists("tcwat_declare_a_base", new QFilter[]{sourceNoFilter, sbbidFilter});
                    // 已经存在相同税期申报数据
                    if (exists) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("\u5df2\u5b58\u5728\u76f8\u540c\u7a0e\u671f\u7684\u7533\u62a5\u6570\u636e\uff0c\u8bf7\u4fee\u6539\u3002", "WaterResourceSaveOp_3", "taxc-tdm-opplugin"));
                        continue;
                    }
                    
                    // Unlike the org and period fields, "sysbb" is read from the taxsource, not
                    // from the entity being saved.
                    String sysbb = taxsource.getString("sysbb");
                    DynamicObjectCollection entrys = dataEnt.getDynamicObjectCollection("entryentity");
                    if(sysbb.equals("B")) {
                    	// 取水信息为空，提示（fatal）
                    	if (entrys.size() == 0) {
                          this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("\u5f53\u9002\u7528\u7533\u62a5\u8868\u4e3a\u6c34\u8d44\u6e90\u7a0e\u7eb3\u7a0e\u7533\u62a5\u8868B\u65f6\uff0c\u6c34\u8d44\u6e90\u7eb3\u7a0e\u7533\u62a5\u8868B\u53d6\u6c34\u4fe1\u606f\u4e0d\u80fd\u4e3a\u7a7a\u3002", "WaterResourceSaveOp_4", "taxc-tdm-opplugin"));
                          return;
                    	}
                    	// 征收子目重复，提示（fatal）
                    	Set<String> items = entrys.stream().map(p -> p.getString("zszm.id")).collect(Collectors.toSet());
						if (items.size() != entrys.size()) {
	                          this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("\u5f81\u6536\u5b50\u76ee\u4e0d\u80fd\u91cd\u590d\u3002", "WaterResourceSaveOp_5", "taxc-tdm-opplugin"));
	      					  return;
                    	}
						// With "B", both quantity fields are reset to zero.
						dataEnt.set("sqljqsl", BigDecimal.ZERO);
						dataEnt.set("bqqsl", BigDecimal.ZERO);
                    }else if(sysbb.equals("A")) {
                    	// With "A", the entry rows are dropped instead.
                    	entrys.clear();
                    }
                }
            }
        });
    }

    /**
     * Runs per entity and assumes "taxsource" is set. "org" and "billno" are overwritten from the
     * taxsource every time, whatever the entity held before.
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            DynamicObject taxsource = dataEntity.getDynamicObject("taxsource");

            Long orgId = taxsource.getLong("org_id");
            dataEntity.set("org", taxsource.getDynamicObject("org"));
            String number = taxsource.getString("number");
            Long taxauthorityId = taxsource.getLong("taxauthority_id");
            dataEntity.set("billno", number);

            // sqljqsl 为空时，取上一申报期的数据
            if (EmptyCheckUtils.isEmpty(dataEntity.get("sqljqsl"))) {
                String jnqx = taxsource.getString("jnqx");
                Date skssqq = dataEntity.getDate("skssqq");
                Date skssqz = dataEntity.getDate("skssqz");
                // The lookup uses the taxsource's org, number, tax authority and "jnqx" together
                // with the entity's own period.
                BigDecimal sqljqsl = getSqljqsl(orgId, number, taxauthorityId, jnqx, skssqq, skssqz);
                dataEntity.set("sqljqsl", sqljqsl);
            }

        }

    }

    /**
     * 查询上一申报期申报表中的 bqljqsl，查不到时返回 0
     */
    private BigDecimal getSqljqsl(Long orgId, String number, Long taxauthority, String jnqx, Date skssqq, Date skssqz) {
        // If orgId is 0, or the number or either date is empty, the lookup is skipped and zero is
        // returned.
        if (orgId != 0L && EmptyCheckUtils.isNotEmpty(number) && EmptyCheckUtils.isNotEmpty(skssqq) && EmptyCheckUtils.isNotEmpty(skssqz)) {

            // The offset is -1 month for monthly filing and -3 for quarterly. Any other "jnqx"
            // leaves it at 0, which looks up the same period again.
            int count = 0;
            if (JNQX_AYSB.equals(jnqx)) {
            	count = -1;
            } else if (JNQX_AJSB.equals(jnqx)) {
            	count = -3;
            }

            // Both ends are shifted by the same offset and then passed through the month-start and
            // month-end helpers. For example, a quarterly period spanning months 4 to 6 looks up
            // months 1 to 3.
            Date startdate = DateUtils.getFirstDateOfMonth(DateUtils.addMonth(skssqq, count));
            Date enddate = DateUtils.getLastDateOfMonth2(DateUtils.addMonth(skssqz, count));

            QFilter orgFilter = new QFilter("org", "=", orgId);
            QFilter skssqqFilter = new QFilter("skssqq", "=", startdate);
            QFilter skssqzFilter = new QFilter("skssqz", "=", enddate);
            QFilter sbzlFilter = new QFilter("type", "=", "szys_a");
            QFilter taxAuthorityFilter = new QFilter("taxauthority", "=", taxauthority);
            DynamicObjectCollection query = QueryServiceHelper.query("tcvat_nsrxx", "id", new QFilter[]{orgFilter, skssqqFilter, skssqzFilter, sbzlFilter, taxAuthorityFilter});
			List<String> sbIds = query.stream().map(d -> d.getString("id"))
					.collect(Collectors.toList());

			QFilter szybhFilter = new QFilter("szybh", "=", number);
            QFilter sbbidFilter = new QFilter("sbbid", "in", sbIds);
            // queryOne returns a single base row even if several declarations match. Its "sbbid"
            // then locates the tax row.
            DynamicObject declareABase = QueryServiceHelper.queryOne("tcwat_declare_a_base", "sbbid", new QFilter[]{szybhFilter, sbbidFilter});
            if (EmptyCheckUtils.isNotEmpty(declareABase)) {
                QFilter sbbid = new QFilter("sbbid", "=", declareABase.get("sbbid"));
                // Only the tax row whose "ewblxh" is "resourcetax" supplies the carried-over
                // "bqljqsl".
                QFilter ewblxh = new QFilter("ewblxh", "=", "resourcetax");
                DynamicObject declareATax = QueryServiceHelper.queryOne("tcwat_declare_a_tax", "bqljqsl", new QFilter[]{sbbid, ewblxh});
                if (EmptyCheckUtils.isNotEmpty(declareATax)) {
                    return declareATax.getBigDecimal("bqljqsl");
                }
            }

        }
        // Zero is returned when the guard fails, when no previous base row exists, or when it has
        // no "resourcetax" tax row.
        return BigDecimal.ZERO;
    }
}
