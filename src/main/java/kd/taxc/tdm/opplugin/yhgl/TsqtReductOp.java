/*
 * Validates each special-group reduction bill and reports at most one fatal error per bill. The
 * validator does not look at the operation key, so it applies to every operation this plugin is
 * bound to. Checks run in order: the start and end dates must pass TsqtReductService.validDate,
 * then at least one of zzjytysb, djsybnysry and jdlkpkrk must be non-zero, and only then is
 * checkData consulted, whose non-blank return text becomes the error.
 */
package kd.taxc.tdm.opplugin.yhgl;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.taxc.tdm.business.yhgl.TsqtReductService;

/**
 * @Description 特定群体
 */
public class TsqtReductOp extends AbstractOperationServicePlugIn {
    private TsqtReductService service = new TsqtReductService();

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject data = dataEntity.getDataEntity();
                    BigDecimal zzjytysb = data.getBigDecimal("zzjytysb");
                    BigDecimal djsybnysry = data.getBigDecimal("djsybnysry");
                    BigDecimal jdlkpkrk = data.getBigDecimal("jdlkpkrk");
                    // When the date check fails, the amount checks and checkData are skipped for
                    // this bill.
                    boolean dateCheck = service.validDate(data.getDate("startdate"), data.getDate("enddate"));
                    if (!dateCheck) {
                        addFatalErrorMessage(dataEntity, ResManager.loadKDString("请选择一个完整月份", "TsqtReductOp_0", "taxc-tdm-opplugin"));
                    } else if (BigDecimal.ZERO.compareTo(zzjytysb) == 0
                            && BigDecimal.ZERO.compareTo(djsybnysry) == 0
                            && BigDecimal.ZERO.compareTo(jdlkpkrk) == 0) {
                        // Reached only when all three amounts equal zero by compareTo, which
                        // ignores scale, so values such as 0, 0.00 and 0.000 all count as zero
                        // here.
                        addFatalErrorMessage(dataEntity, ResManager.loadKDString("定额扣除标准金额数据不为0", "TsqtReductOp_1", "taxc-tdm-opplugin"));
                    } else {
                        // A blank or null result from checkData means the bill passes; any other
                        // text is reported unchanged as the error.
                        String msg = service.checkData(data);
                        if (StringUtils.isNotBlank(msg)) {
                            addFatalErrorMessage(dataEntity, msg);
                        }
                    }
                }
            }
        });
    }

}
