package kd.bos.entity.api;

/**
 * Stand-in for the host platform: the outcome of a save through the import. Nothing reads it, so
 * the stand-in keeps no more than that the save succeeded.
 */
public class ApiResult {

    public static ApiResult success(Object data) {
        return new ApiResult();
    }
}
