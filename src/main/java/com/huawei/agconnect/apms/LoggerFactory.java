/*
 * Hands out one shared Logger that sends debug, warn and error to FINE, WARNING and SEVERE on a
 * java.util.logging logger named apms.
 */
package com.huawei.agconnect.apms;

import java.util.logging.Level;

/**
 * Gives the APMS instrumentation its Logger, which writes to java.util.logging as "apms".
 */
public final class LoggerFactory {
    private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("apms");

    private static final Logger LOGGER = new Logger() {
        @Override
        public void debug(String message) {
            // FINE is below the default INFO level of java.util.logging, so debug messages are
            // dropped unless that level is lowered.
            LOG.log(Level.FINE, message);
        }

        @Override
        public void warn(String message) {
            LOG.log(Level.WARNING, message);
        }

        @Override
        public void error(String message) {
            LOG.log(Level.SEVERE, message);
        }
    };

    private LoggerFactory() {
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
