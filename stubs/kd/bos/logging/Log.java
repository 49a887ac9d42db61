/*
 * Writes through java.util.logging, filling each {} with the next argument in order; extra
 * arguments are ignored.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the host platform: a named log, written through java.util.logging; "{}" marks
 * where each argument goes.
 */
public class Log {

    private final Logger logger;

    Log(String name) {
        this.logger = Logger.getLogger(name);
    }

    public void info(String message, Object... args) {
        write(Level.INFO, message, args);
    }

    private void write(Level level, String message, Object... args) {
        if (!logger.isLoggable(level)) {
            return;
        }
        StringBuilder text = new StringBuilder(message);
        for (Object arg : args) {
            int at = text.indexOf("{}");
            if (at < 0) {
                break;
            }
            text.replace(at, at + 2, String.valueOf(arg));
        }
        logger.log(level, text.toString());
    }
}
