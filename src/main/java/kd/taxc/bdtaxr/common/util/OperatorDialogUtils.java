package kd.taxc.bdtaxr.common.util;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Writes operation log entries (bos_operationlog).
 */
public class OperatorDialogUtils {

    /**
     * Saves one log entry for the operation, with the current user and time.
     */
    public static void operateDialog(String appId, String entity, String opName, String opDescription) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("bos_operationlog");
        log.set("appid", appId);
        log.set("entity", entity);
        log.set("opname", opName);
        log.set("opdescription", opDescription);
        log.set("user", RequestContext.get().getCurrUserId());
        log.set("time", new Date());
        SaveServiceHelper.save(new DynamicObject[]{log});
    }
}
