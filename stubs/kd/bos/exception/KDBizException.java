package kd.bos.exception;

/**
 * Stand-in for the host platform: the business error that a plugin throws to stop an operation.
 */
public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }
}
