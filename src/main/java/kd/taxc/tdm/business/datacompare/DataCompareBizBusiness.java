package kd.taxc.tdm.business.datacompare;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Work on data compare results.
 */
public class DataCompareBizBusiness {

    private static final String DETAIL_ENTITY = "tdm_data_compare_detail";

    /**
     * Deletes the detail rows of each result named in "deletelist", where each key is the result
     * id and its scheme id joined by "_", for example "101_7".
     */
    public static void submitResultDeleteJob(Map<String, Object> params) {
        Collection<?> deleteList = (Collection<?>) params.get("deletelist");
        if (deleteList == null || deleteList.isEmpty()) {
            return;
        }
        List<Object> detailIds = new ArrayList<>();
        for (Object key : deleteList) {
            String[] parts = key.toString().split("_");
            QFilter filter = new QFilter("result", QCP.equals, Long.valueOf(parts[0]));
            filter.and("scheme", QCP.equals, Long.valueOf(parts[1]));
            for (DynamicObject row : QueryServiceHelper.query(DETAIL_ENTITY, "id", filter.toArray())) {
                detailIds.add(row.getLong("id"));
            }
        }
        if (!detailIds.isEmpty()) {
            OperationServiceHelper.executeOperate("delete", DETAIL_ENTITY, detailIds.toArray(), OperateOption.create());
        }
    }
}
