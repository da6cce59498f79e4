/*
 * Runs RunApp through JUnitCore from a plain main and prints each failure's stack trace to
 * standard error. It exits with 0 on success and 1 on any failure, so a calling script can tell
 * the outcome from the exit status.
 */
package com.soldara.dev;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Plain main() for a forked JVM (exec:exec@run-app): runs RunApp under RobolectricTestRunner.
 * System.exit is required: Robolectric's non-daemon "SDK 35 Main Thread" otherwise keeps the JVM alive
 * (for the same reason exec:java, which runs inside Maven's JVM, never returns).
 */
public final class RunAppMain {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(RunApp.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
