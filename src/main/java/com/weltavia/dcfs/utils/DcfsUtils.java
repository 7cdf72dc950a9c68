/*
 * Static helpers: a null-to-default string choice, a millisecond clock for intervals, a polling
 * wait that throws on timeout, and the process id taken from the JVM runtime name.
 */
package com.weltavia.dcfs.utils;

import java.lang.management.ManagementFactory;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

public class DcfsUtils {
    private static final long NANOSECONDS_PER_MILLISECOND = 1000000L;

    private DcfsUtils() {
        throw new IllegalStateException("DcfsUtils class");
    }

    public static String setStringValue(String value, String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    public static long monotonicNow() {
        // Integer division gives whole milliseconds, e.g. 2,500,000 ns becomes 2; the value has no
        // fixed origin, so only differences between two calls mean anything.
        return System.nanoTime() / NANOSECONDS_PER_MILLISECOND;
    }

    public static void waitFor(BooleanSupplier check,
                               int checkEveryMillis, int waitForMillis) throws Exception {
        waitFor(check, checkEveryMillis, waitForMillis, new TimeoutException("Timed out waiting for condition."));
    }

    public static void waitFor(BooleanSupplier check,
                               int checkEveryMillis, int waitForMillis,
                               Exception exception) throws Exception {

        long st = monotonicNow();
        boolean result = check.getAsBoolean();
        // The check runs once before any sleep, so a condition that is already true returns at
        // once; the deadline is tested only between checks, so a wait can overrun by up to one
        // sleep.
        while (!result && (monotonicNow() - st < waitForMillis)) {
            Thread.sleep(checkEveryMillis);
            result = check.getAsBoolean();
        }

        if (!result) {
            throw exception;
        }
    }

    public static String getProcessId() {
        String pName = ManagementFactory.getRuntimeMXBean().getName();
        // Keeps the text before the first "@", or the whole name if it has none.
        return pName.split("@")[0];
    }
}
