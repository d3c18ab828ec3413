/*
 * Provides three shared SLF4J loggers, for exceptions, system events and debug output, each under
 * its own name so that they can be configured separately.
 */
package cfca.sadk.system.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The library's three logs, on SLF4J.
 */
public final class LoggerManager {
    public static final Logger exceptionLogger = LoggerFactory.getLogger("cfca.sadk.exception");

    public static final Logger systemLogger = LoggerFactory.getLogger("cfca.sadk.system");

    public static final Logger debugLogger = LoggerFactory.getLogger("cfca.sadk.debug");

    private LoggerManager() {
    }
}
