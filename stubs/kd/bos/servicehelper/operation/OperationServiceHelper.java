package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.DataStore;
import kd.bos.host.OperationHost;

/**
 * Stand-in for the host platform: runs an operation from code, with no project plugin attached
 * (a plain save or delete), on rows or on the ids of stored rows.
 */
public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] rowsOrIds,
                                                 OperateOption option) {
        List<DynamicObject> rows = new ArrayList<>();
        List<Object> ids = new ArrayList<>();
        for (Object item : rowsOrIds) {
            if (item instanceof DynamicObject) {
                rows.add((DynamicObject) item);
            } else {
                ids.add(item);
            }
        }
        for (DynamicObject row : DataStore.loadByIds(entityNumber, ids.toArray())) {
            rows.add(row);
        }
        return OperationHost.execute(null, entityNumber, operationKey, option, rows.toArray(new DynamicObject[0]));
    }
}
