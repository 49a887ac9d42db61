/*
 * Evaluates in memory, folding each nested filter into the running result strictly left to right,
 * so a.and(b).or(c) means (a and b) or c. Values are compared with Values.compare, and a condition
 * fails when that returns null. The "is null" operator also matches blank text.
 */
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import kd.bos.host.Values;

/**
 * Stand-in for the host platform: a condition on one property, joined to further conditions with
 * and/or, evaluated from left to right.
 */
public class QFilter {

    private static final String IS_NULL = "is null";

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, IS_NULL, null);
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Every property path that this filter and its nested filters read. */
    public List<String> getProperties() {
        List<String> names = new ArrayList<>();
        names.add(property);
        for (Object[] nest : nests) {
            names.addAll(((QFilter) nest[1]).getProperties());
        }
        return names;
    }

    /** Tests the filter, reading each property path through the given resolver. */
    public boolean test(Function<String, Object> resolver) {
        boolean result = testOwn(resolver.apply(property));
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(resolver);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean testOwn(Object actual) {
        if (IS_NULL.equals(cp)) {
            return actual == null || actual.toString().trim().isEmpty();
        }
        if ("in".equals(cp)) {
            for (Object candidate : candidates()) {
                Integer compared = Values.compare(actual, candidate);
                if (compared != null && compared == 0) {
                    return true;
                }
            }
            return false;
        }
        Integer compared = Values.compare(actual, value);
        if (compared == null) {
            return false;
        }
        switch (cp) {
            case "=":
                return compared == 0;
            case "!=":
                return compared != 0;
            case ">":
                return compared > 0;
            case ">=":
                return compared >= 0;
            case "<":
                return compared < 0;
            case "<=":
                return compared <= 0;
            default:
                throw new IllegalArgumentException("unknown compare operator: " + cp);
        }
    }

    private Collection<?> candidates() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(Array.get(value, i));
            }
            return items;
        }
        return Arrays.asList(value);
    }
}
