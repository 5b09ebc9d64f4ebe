package com.st.mtt.bletoolrfplugin.ble;

import java.lang.management.ManagementFactory;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Watchdog on the responses to ACI commands
 */
public class AciWatchdog {

	/**
	 * Timeout value of the Watchdog for the short session
	 */
	private static final long SHORT_TIMEOUT_VAL = 4000;

	/**
	 * Timeout value of the Watchdog for the long session
	 */
	private static final long LONG_TIMEOUT_VAL = 30000;

	/**
	 * Timeout value of the Watchdog for the debug
	 */
	private static final long DEBUG_TIMEOUT_VAL = 500000;

	/**
	 * SINGLETON reference
	 */
	private static AciWatchdog singletonWatchDogRef = null;

	/**
	 * Client notified when the watchdog expires
	 */
	private static ACIManager client = null;

	/**
	 * Logger Log4j
	 */
	private static final Logger LOGGER = LogManager.getLogger(AciDeviceMaster.class.getName());

	/**
	 * Timer used as watchdog
	 */
	private static Timer watchdogTimer;

	/**
	 * True when the JVM runs with a debugger agent
	 */
	private static boolean isDebug;

	public enum Timeout {
		SHORT_TIMEOUT, LONG_TIMEOUT
	}

	/**
	 * SINGLETON
	 * 
	 * @param newClient : The client notified when the watchdog expires
	 * @return {@link AciWatchdog}
	 */
	public static AciWatchdog getWatchdog(ACIManager newClient) {
		LOGGER.trace("BEGIN");

		if (singletonWatchDogRef == null) {
			singletonWatchDogRef = new AciWatchdog();
			// The client is recorded only on the first call. Clients passed to later calls are
			// ignored.
			client = newClient;
			LOGGER.trace("Singleton creation");
		}

		// This is re-evaluated on every call. A JDWP agent in the JVM arguments means a debugger
		// is attached. Every timeout is then 500 s, so pausing in the debugger does not trigger
		// it.
		isDebug = ManagementFactory.getRuntimeMXBean().getInputArguments().toString().contains("jdwp");

		LOGGER.trace("END");

		return singletonWatchDogRef;
	}

	/**
	 * Start a watchdog with a given timeout
	 * 
	 * @param timeout : Timeout of the watchdog
	 */
	public static void start(Timeout timeout) {
		if (singletonWatchDogRef == null) {
			LOGGER.warn("Watchdog not configured");
		} else {
			LOGGER.trace("StartWatchdog BEGIN");

			// Determine the right timeout
			long newTimeout;
			// SHORT_TIMEOUT gives 4 s, and any other value gives 30 s.
			if (timeout.equals(Timeout.SHORT_TIMEOUT)) {
				newTimeout = SHORT_TIMEOUT_VAL;
			} else {
				newTimeout = LONG_TIMEOUT_VAL;
			}

			if (isDebug) {
				newTimeout = DEBUG_TIMEOUT_VAL;
			}

			LOGGER.trace("StartWatchdog : " + newTimeout);

			// Only one deadline can be pending. Starting again without cancel logs an error and
			// keeps the earlier deadline.
			if (watchdogTimer == null) {
				// The thread is a daemon, so a pending watchdog does not keep the JVM running.
				watchdogTimer = new Timer("PI watchdog", true);
				watchdogTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// This runs on the timer thread. The callback clears watchdogTimer, so the
						// next start can schedule again, then notifies the client on that thread.
						watchdogTimeout();
					}
				}, newTimeout);
			} else {
				LOGGER.error("Timer unexpected state");
			}
			LOGGER.trace("StartWatchdog END");
		}
	}

	/**
	 * Cancel a watchdog
	 */
	public static void cancel() {
		LOGGER.trace("Cancel the watchdog BEGIN");
		if (watchdogTimer != null) {
			// Cancelling discards the pending task and ends the timer's thread. The next start
			// builds a new Timer.
			watchdogTimer.cancel();
			watchdogTimer = null;
		}
		LOGGER.trace("Cancel the watchdog END");
	}

	/**
	 * Callback for the watchdog event
	 */
	private static void watchdogTimeout() {
		// Reset the timer
		watchdogTimer = null;

		// Called when the watchdog timeout
		client.noAciCmdResponse();
	}
}
