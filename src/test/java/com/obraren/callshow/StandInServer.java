/*
 * A JUnit rule around CallShowServer: before starts it and points the callshow.host system
 * property at its base URL, and after clears the property and stops it. Tests change state before
 * launching to shape the answers. They use waitFor to let the main looper and the server's threads
 * run until a condition holds.
 */
package com.obraren.callshow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obraren.callshow.server.CallShowServer;

import org.junit.rules.ExternalResource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the server stand-in for each test with the app's host pointed at it; waits on the paused main
 * looper while its answers come on OkHttp's threads.
 */
public class StandInServer extends ExternalResource {

    private CallShowServer mServer;
    public CallShowServer.State state;

    @Override
    protected void before() {
        mServer = CallShowServer.start(0);
        state = mServer.state;
        System.setProperty("callshow.host", mServer.getBaseUrl());
    }

    @Override
    protected void after() {
        System.clearProperty("callshow.host");
        mServer.stop();
    }

    public String getBaseUrl() {
        return mServer.getBaseUrl();
    }

    public void stop() {
        mServer.stop();
    }

    /** Idles the main looper, then gives the answers on their way 20 ms, until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 0, 20);
    }

    /** The same in 10 ms steps, each moving the looper's clock on by step ms. */
    public static void waitFor(long step, BooleanSupplier condition) {
        waitFor(condition, step, 10);
    }

    private static void waitFor(BooleanSupplier condition, long step, long sleep) {
        // The 10 s deadline is wall-clock time, not looper time, so slow rounds count against it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // With step 0 only work that is already due runs; waitFor(20, c) moves the clock 20 ms
            // per 10 ms of real sleep.
            idleFor(step);
            try {
                Thread.sleep(sleep);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
