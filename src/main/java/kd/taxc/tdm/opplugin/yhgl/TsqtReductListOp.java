/*
 * Exports a single selected bill through TsqtReductService when the exportsheet operation runs.
 * The validator raises no fatal error for a wrong selection; it writes a message onto the
 * operation result, and endOperationTransaction treats that message as a flag, producing the file
 * only while it is blank. The resulting url reaches the client under the key "url" in the
 * interaction context's custom show parameters.
 */
package kd.taxc.tdm.opplugin.yhgl;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.taxc.tdm.business.yhgl.TsqtReductService;

/**
 * @Description 特定群体
 */
public class TsqtReductListOp extends AbstractOperationServicePlugIn {

    private TsqtReductService service = new TsqtReductService();

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                //获取操作标识
                String operateKey = getOperateKey();
                // 执行逻辑
                if ("exportsheet".equals(operateKey)) {
                    int length = dataEntities.length;
                    if (length != 1) {
                        // Any count other than one, whether zero or several, sets this message,
                        // and that alone is what later stops the export.
                        TsqtReductListOp.this.getOperationResult().setMessage(ResManager.loadKDString("请选择一行数据引出。", "TsqtReductListOp_0", "taxc-tdm-opplugin"));
                    }
                }
            }
        });
    }

    /**
     * 操作事务结束时，生成引出文件
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        String operationKey = e.getOperationKey();
        OperationResult operationResult = getOperationResult();
        if (operationResult != null && StringUtils.isBlank(operationResult.getMessage())
                && "exportsheet".equals(operationKey)) {
            // Only the first entity is used; the validator leaves the message blank only when
            // exactly one row was selected.
            Long pkId = (Long) e.getDataEntities()[0].getPkValue();
            String url = service.exportSheet(pkId);
            // A new InteractionContext is set before its parameter map is read, so the url goes
            // into the map of that new context.
            getOperationResult().setInteractionContext(new InteractionContext());
            Map<String, String> custShowParameter = getOperationResult().getInteractionContext().getCustShowParameter();
            custShowParameter.put("url", url);
        }
    }
}
