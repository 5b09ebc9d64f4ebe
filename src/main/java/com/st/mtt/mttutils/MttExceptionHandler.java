/*
 * Logs any uncaught throwable with its stack trace at error level; the plugin's run method
 * installs it as the JVM-wide default handler.
 */
package com.st.mtt.mttutils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MttExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final Logger LOGGER = LogManager.getLogger(MttExceptionHandler.class.getName());

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        LOGGER.error("MTT Uncaught exception handler : ", e);
    }
}
