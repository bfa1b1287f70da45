package com.pelteza.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.pelteza.stub.StubServer;

import java.time.Duration;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** Runs the main looper until a condition holds (background work posts its results to it). */
public final class Wait {
    private Wait() {
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 30 s");
            }
            Thread.sleep(10);
        }
    }

    /** The same, moving the main looper's clock on too (the screens animate and post delayed work). */
    public static void stepping(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 30 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Runs the app until it is done with what it began, as before a user's next tap: no call to the
     * server unanswered, no background task running, nothing due on the main looper, a fifth of a second long.
     */
    public static void settled(StubServer server) throws Exception {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quiet = {0};
        until(() -> {
            boolean idle = server.openCalls() == 0 && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
                    && shadowOf(Looper.getMainLooper()).isIdle();
            quiet[0] = idle ? quiet[0] + 1 : 0;
            return quiet[0] >= 20;
        });
    }
}
