package uk.co.pelmedor.desktop.shell.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The application's log domains: one named slf4j logger per area (e.g. "crm.view"), so each can
 * be switched on its own. Messages use slf4j's "{}" placeholders; a trailing throwable is logged
 * with its stack trace.
 */
public enum LoggingDomain {

    CONFIG,
    CSS,
    FORM,
    MODEL,
    SECURITY,
    SERVICE,
    SESSION,
    VIEW;

    /**
     * SECURITY becomes "crm.security"; renaming a constant renames its logger, and with it any log
     * setting for that name.
     */
    private final Logger logger = LoggerFactory.getLogger("crm." + name().toLowerCase());

    /**
     * Check this before building costly debug arguments.
     */
    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public void trace(String message, Object... arguments) {
        logger.trace(message, arguments);
    }

    public void debug(String message, Object... arguments) {
        logger.debug(message, arguments);
    }

    public void info(String message, Object... arguments) {
        logger.info(message, arguments);
    }

    public void warn(String message, Object... arguments) {
        logger.warn(message, arguments);
    }

    public void error(String message, Object... arguments) {
        logger.error(message, arguments);
    }

    public void error(Throwable exception) {
        // The exception's message is the log text and can be null; the stack trace still gets
        // logged.
        logger.error(exception.getMessage(), exception);
    }
}
