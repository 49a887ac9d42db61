package kd.bos.host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform: its database, kept in memory. Each entity is a table of rows by
 * id; rows go in and come out as copies, so a change reaches the store only through a save.
 */
public final class DataStore {

    private static final Map<String, Map<Long, DynamicObject>> TABLES = new TreeMap<>();
    private static long nextId = 100000L;

    private DataStore() {
    }

    public static synchronized void clear() {
        TABLES.clear();
        nextId = 100000L;
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /** Inserts a row (new ids for it and its entry rows when unset) or replaces the stored row of its id. */
    public static synchronized void save(DynamicObject row) {
        assignIds(row);
        table(row.getDataEntityType().getName()).put((Long) row.getPkValue(), row.copy());
    }

    private static void assignIds(DynamicObject row) {
        long id = Values.toLong(row.getPkValue());
        if (id == 0L) {
            id = nextId;
        }
        row.set("id", id);
        nextId = Math.max(nextId, id + 1);
        for (Object value : row.getProperties().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject entry : (DynamicObjectCollection) value) {
                    assignIds(entry);
                }
            }
        }
    }

    public static synchronized void delete(String entity, Collection<?> ids) {
        for (Object id : ids) {
            table(entity).remove(Values.toLong(id instanceof DynamicObject ? ((DynamicObject) id).getPkValue() : id));
        }
    }

    /** Copies of the rows with these ids, in the order of the ids; unknown ids are left out. */
    public static synchronized DynamicObject[] loadByIds(String entity, Object[] ids) {
        List<DynamicObject> rows = new ArrayList<>();
        for (Object id : ids) {
            DynamicObject row = table(entity).get(Values.toLong(id));
            if (row != null) {
                rows.add(row.copy());
            }
        }
        return rows.toArray(new DynamicObject[0]);
    }

    /** Copies of the rows that match every filter (a filter on an entry field: any entry row). */
    public static synchronized DynamicObject[] load(String entity, QFilter[] filters) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            if (!matchingContexts(row, new ArrayList<>(), filters).isEmpty()) {
                rows.add(row.copy());
            }
        }
        return rows.toArray(new DynamicObject[0]);
    }

    /**
     * Flat rows of the selected names ("a, b.c, x.y as z"). A selected reference gives its id (0
     * when unset); a path through an entry collection gives one row per entry row.
     */
    public static synchronized DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        List<String[]> fields = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            String[] parts = field.trim().split("\\s+(?i)as\\s+");
            if (!parts[0].isEmpty()) {
                fields.add(new String[]{parts[0].trim(), parts.length > 1 ? parts[1].trim() : parts[0].trim()});
            }
        }
        List<String> paths = new ArrayList<>();
        fields.forEach(field -> paths.add(field[0]));
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject row : table(entity).values()) {
            for (Function<String, Object> context : matchingContexts(row, paths, filters)) {
                DynamicObject flat = new DynamicObject(new DynamicObjectType(entity));
                for (String[] field : fields) {
                    Object value = context.apply(field[0]);
                    if (value == null && isReference(entity, field[0])) {
                        value = 0L;
                    }
                    flat.set(field[1], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
                }
                result.add(flat);
            }
        }
        return result;
    }

    /** A name holds a reference when some stored row of the entity holds one under it. */
    private static boolean isReference(String entity, String path) {
        for (DynamicObject row : table(entity).values()) {
            if (row.get(path) instanceof DynamicObject) {
                return true;
            }
        }
        return false;
    }

    /**
     * The views of one stored row that pass the filters: the row itself, or the row joined with
     * each row of the entry collection that a selected or filtered path goes through.
     */
    private static List<Function<String, Object>> matchingContexts(DynamicObject row, List<String> paths, QFilter[] filters) {
        List<String> allPaths = new ArrayList<>(paths);
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null) {
                    allPaths.addAll(filter.getProperties());
                }
            }
        }
        String entryName = null;
        for (String path : allPaths) {
            int dot = path.indexOf('.');
            if (dot > 0 && row.get(path.substring(0, dot)) instanceof DynamicObjectCollection) {
                entryName = path.substring(0, dot);
                break;
            }
        }
        List<DynamicObject> entries = new ArrayList<>();
        if (entryName != null) {
            entries.addAll(row.getDynamicObjectCollection(entryName));
        }
        if (entries.isEmpty()) {
            entries.add(null);
        }
        List<Function<String, Object>> contexts = new ArrayList<>();
        for (DynamicObject entry : entries) {
            String prefix = entryName + ".";
            Function<String, Object> context = path -> {
                if (path.startsWith(prefix)) {
                    return entry == null ? null : entry.get(path.substring(prefix.length()));
                }
                return row.get(path);
            };
            if (matches(context, filters)) {
                contexts.add(context);
            }
        }
        return contexts;
    }

    private static boolean matches(Function<String, Object> context, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(context)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Every table with copies of its rows, for printing after a run. */
    public static synchronized Map<String, List<DynamicObject>> dump() {
        Map<String, List<DynamicObject>> tables = new TreeMap<>();
        TABLES.forEach((entity, rows) -> {
            List<DynamicObject> copies = new ArrayList<>();
            rows.values().forEach(row -> copies.add(row.copy()));
            tables.put(entity, copies);
        });
        return tables;
    }
}
