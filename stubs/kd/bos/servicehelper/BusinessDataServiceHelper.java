package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform: loads whole rows (copies) from the in-memory store.
 */
public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(new DynamicObjectType(entityName));
    }

    /** The select list is not needed here: a load always gives the whole row. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return DataStore.load(entityName, filters);
    }

    public static DynamicObject[] load(Object[] pkArray, DynamicObjectType type) {
        return DataStore.loadByIds(type.getName(), pkArray);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject[] rows = DataStore.loadByIds(entityName, new Object[]{pk});
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        DynamicObject[] rows = DataStore.load(entityName, filters);
        return rows.length == 0 ? null : rows[0];
    }
}
