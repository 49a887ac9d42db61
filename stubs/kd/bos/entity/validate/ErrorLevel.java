package kd.bos.entity.validate;

/**
 * Stand-in for the host platform: how grave an operation error is.
 */
public enum ErrorLevel {
    Error,
    FatalError
}
