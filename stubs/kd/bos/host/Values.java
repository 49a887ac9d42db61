package kd.bos.host;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the host platform: the value coercions that its data objects and filters share.
 */
public final class Values {

    private Values() {
    }

    private static boolean isNumeric(Object value) {
        if (value instanceof Number) {
            return true;
        }
        if (!(value instanceof String)) {
            return false;
        }
        try {
            new BigDecimal(((String) value).trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static BigDecimal toBigDecimal(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof DynamicObject) {
            return toBigDecimal(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : new BigDecimal(text);
    }

    public static long toLong(Object value) {
        BigDecimal number = toBigDecimal(value);
        return number == null ? 0L : number.longValue();
    }

    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() == 1;
        }
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }

    /** A Date, or text as yyyy-MM-dd or yyyy-MM-dd HH:mm:ss; anything else that is unset gives null. */
    public static Date toDate(Object value) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            String pattern = text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            return format.parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    /** Text that is a date in one of the two forms that run files and imports use. */
    public static boolean isDateText(Object value) {
        return value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?");
    }

    /**
     * Compares two stored or filter values: a reference by its id, numbers numerically (an unset
     * value beside a number counts as 0), dates by time, booleans as "1"/"0"/"true"/"false", the
     * rest as text. Returns null when the two cannot be ordered (one side unset).
     */
    public static Integer compare(Object left, Object right) {
        left = left instanceof DynamicObject ? ((DynamicObject) left).getPkValue() : left;
        right = right instanceof DynamicObject ? ((DynamicObject) right).getPkValue() : right;
        if (left == null && right == null) {
            return 0;
        }
        if (left instanceof Boolean || right instanceof Boolean) {
            return Boolean.compare(toBoolean(left), toBoolean(right));
        }
        if (left instanceof Number && (right == null || isNumeric(right))
                || right instanceof Number && (left == null || isNumeric(left))) {
            BigDecimal l = left == null ? BigDecimal.ZERO : toBigDecimal(left);
            BigDecimal r = right == null ? BigDecimal.ZERO : toBigDecimal(right);
            return l.compareTo(r);
        }
        if (left == null || right == null) {
            return null;
        }
        if (left instanceof Date || right instanceof Date) {
            return toDate(left).compareTo(toDate(right));
        }
        return left.toString().compareTo(right.toString());
    }
}
