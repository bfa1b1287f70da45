package com.pelteza;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The app's start: runs AppStart under Robolectric (which needs a JUnit runner).
 *   mvn -B test-compile exec:exec@launch
 */
public final class LaunchMain {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
