/*
 * Registers FinanceTemplateSaveValidator as the only validator for this save operation and adds no
 * other behaviour.
 */
package kd.taxc.tdm.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * 财务信息模板编辑 -保存操作插件
 * 
 *
 */
public class FinanceTemplateSaveOp extends AbstractOperationServicePlugIn {

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		// 添加校验器
		e.getValidators().add(new FinanceTemplateSaveValidator());
	}

}
