package kd.bos.entity.validate;

import kd.bos.entity.operate.result.OperateErrorInfo;

/**
 * Stand-in for the host platform: an error found while validating a row.
 */
public class ValidationErrorInfo extends OperateErrorInfo {

    private final int dataEntityIndex;

    public ValidationErrorInfo(String errorKey, Object pkValue, int dataEntityIndex, int rowIndex,
                               String errorCode, String title, String message, ErrorLevel level) {
        super(pkValue, message, level);
        this.dataEntityIndex = dataEntityIndex;
    }

    public int getDataEntityIndex() {
        return dataEntityIndex;
    }
}
