/*
 * Adds a save validator that checks, for each entity in turn, its tax organization and that the
 * "qslcjhbl" values in the "entryentity" rows rise strictly from row to row. It then copies
 * "number" into "name". Depending on "sysbb", it either checks the "entryentity1" rows or clears
 * them. Checking and changing the data happen in the same pass, so an entity that passes is saved
 * with its entries already changed. A non-fatal error moves on to the next entity, and a fatal
 * error stops the whole batch.
 */
package kd.taxc.tdm.opplugin;

import java.math.BigDecimal;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;

/**
 * @Description 申报表B子表：征收子目校验和数据置空
 */
public class WaterRegisterSaveOp extends AbstractOperationServicePlugIn {

	/**
	 * Each entity is checked in order. An org error moves on to the next entity, and the first
	 * fatal error ends validate() with return, so later entities in the batch are not checked.
	 */
	public void onAddValidators(AddValidatorsEventArgs e) {
		e.getValidators().add(new AbstractValidator() {
			@Override
			public void validate() {			
				for (ExtendedDataEntity dataEntity : this.dataEntities) {
					DynamicObject dataEnt = dataEntity.getDataEntity();
					
					DynamicObject org = dataEnt.getDynamicObject("org");
					if(org != null) {
						// An entity with no org skips this check. A failed org check gives a
						// non-fatal error, and continue skips all later checks and field changes
						// for that entity.
						if(!TaxcMainDataServiceHelper.isTaxcMainByOrgId(org.getLong("id")).isSuccess()) {
							this.addErrorMessage(dataEntity, ResManager.loadKDString("\u5f53\u524d\u7a0e\u52a1\u7ec4\u7ec7\u672a\u5ba1\u6838\u6216\u4e0d\u53ef\u7528\uff0c\u65e0\u6cd5\u6267\u884c\u5f53\u524d\u64cd\u4f5c\u3002", "WaterRegisterSaveOp_0", "taxc-tdm-opplugin"));
							continue;
						}
					}
					
					DynamicObjectCollection resourceEntryOfB = dataEnt.getDynamicObjectCollection("entryentity");

					// Each row is compared only with the row just before it, from the second row
					// on. With 10, 20, 20 the check fails at the third row because 20 <= 20.
					int len = resourceEntryOfB.size();
					if(len > 0) {
						for (int i = 0; i < len; i++) {
							if(i != 0) {
								BigDecimal pre = resourceEntryOfB.get(i - 1).getBigDecimal("qslcjhbl");
								BigDecimal curr = resourceEntryOfB.get(i).getBigDecimal("qslcjhbl");
								// A pair is skipped when either value is null. So 10, null, 5
								// passes, since no adjacent pair has two non-null values.
								if(pre != null && curr != null && curr.compareTo(pre) <= 0) {
									this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("\u201c\u53d6\u6c34\u91cf\u8d85\u8ba1\u5212\u6bd4\u4f8b\uff08\u542b\uff09\u201d\u540e\u4e00\u884c\u8981\u5927\u4e8e\u524d\u4e00\u884c\u7684\u6570\u636e\u3002", "WaterRegisterSaveOp_1", "taxc-tdm-opplugin"));
									return;
								}
							}
						}
					}					
					
					Object registerNo = dataEnt.get("number");
					// This runs before the "sysbb" checks, so "name" is already changed even when
					// a later check adds a fatal error.
					dataEnt.set("name", registerNo);
					String sysbb = dataEnt.getString("sysbb");
					DynamicObjectCollection entrys = dataEnt.getDynamicObjectCollection("entryentity1");
					// Only "B" and "A" are handled. Any other value leaves both entry collections
					// and the fields as they are.
					if (sysbb.equals("B")) {
						// 征收子目和税率配置为空，提示（fatal）
						if (entrys.size() == 0) {
							this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("\u5f53\u9002\u7528\u7533\u62a5\u8868\u4e3a\u6c34\u8d44\u6e90\u7a0e\u7eb3\u7a0e\u7533\u62a5\u8868B\u65f6\uff0c\u5f81\u6536\u5b50\u76ee\u548c\u7a0e\u7387\u914d\u7f6e\u4e0d\u80fd\u4e3a\u7a7a\u3002", "WaterRegisterSaveOp_2", "taxc-tdm-opplugin"));
							return;
						}
						// 征收子目重复，提示（fatal）
						Set<String> items = entrys.stream().map(p -> p.getString("zszm.id")).collect(Collectors.toSet());
						if (items.size() != entrys.size()) {
							this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("\u5f81\u6536\u5b50\u76ee\u4e0d\u80fd\u91cd\u590d\u3002", "WaterRegisterSaveOp_3", "taxc-tdm-opplugin"));
							return;
						}
						// The "entryentity" rows are removed only after the increasing-order check
						// above has already passed on them.
						resourceEntryOfB.clear();
						// 重置A表字段
						dataEnt.set("sysl", BigDecimal.ZERO);// 适用税率
						dataEnt.set("wblqszjs", BigDecimal.ONE);
					}
					else if (sysbb.equals("A")) {
						// With "A", only "entryentity1" is emptied. The "entryentity" rows checked
						// above are kept.
						entrys.clear();
					}
				}

			}
		});
	}
}
