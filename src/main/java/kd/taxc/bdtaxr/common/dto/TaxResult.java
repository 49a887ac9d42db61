package kd.taxc.bdtaxr.common.dto;

/**
 * The answer of a tax service call: whether it succeeded, the data it gives and, when it failed,
 * why.
 */
public class TaxResult<T> {

    private final boolean success;
    private final T data;
    private final String message;

    private TaxResult(boolean success, T data, String message) {
        this.success = success;
        this.data = data;
        this.message = message;
    }

    public static <T> TaxResult<T> success(T data) {
        return new TaxResult<>(true, data, null);
    }

    public static <T> TaxResult<T> fail(T data, String message) {
        return new TaxResult<>(false, data, message);
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }
}
