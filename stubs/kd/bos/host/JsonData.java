package kd.bos.host;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Stand-in for the host platform: turns JSON into rows and back. An object is a reference or a
 * row, an array of objects an entry collection, a whole number a Long, yyyy-MM-dd text a date.
 */
public final class JsonData {

    private JsonData() {
    }

    public static DynamicObject toObject(String entity, Map<String, Object> json) {
        DynamicObject row = new DynamicObject(new DynamicObjectType(entity));
        json.forEach((name, value) -> row.set(name, toValue(name, value)));
        return row;
    }

    @SuppressWarnings("unchecked")
    private static Object toValue(String name, Object value) {
        if (value instanceof Map) {
            return toObject(name, (Map<String, Object>) value);
        }
        if (value instanceof List && !((List<?>) value).isEmpty() && ((List<?>) value).get(0) instanceof Map) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (Object item : (List<?>) value) {
                rows.add(toObject(name, (Map<String, Object>) item));
            }
            return rows;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof BigInteger) {
            return ((Number) value).longValue();
        }
        if (Values.isDateText(value)) {
            return Values.toDate(value);
        }
        return value;
    }

    public static Object toJson(Object value) {
        if (value instanceof DynamicObject) {
            JSONObject json = new JSONObject(true);
            ((DynamicObject) value).getProperties().forEach((name, item) -> json.put(name, toJson(item)));
            return json;
        }
        if (value instanceof DynamicObjectCollection) {
            JSONArray rows = new JSONArray();
            for (DynamicObject row : (DynamicObjectCollection) value) {
                rows.add(toJson(row));
            }
            return rows;
        }
        if (value instanceof Date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime((Date) value);
            boolean midnight = calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0
                    && calendar.get(Calendar.SECOND) == 0;
            return new SimpleDateFormat(midnight ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return value;
    }
}
