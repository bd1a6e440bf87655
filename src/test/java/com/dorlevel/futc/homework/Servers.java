package com.dorlevel.futc.homework;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.Callable;

import standin.StandIns;

/** The stand-ins, started once per test run on the ports the app uses, and a wait that runs the main looper. */
public final class Servers {
    private static StandIns running;

    private Servers() {
    }

    public static synchronized StandIns get() {
        if (running == null) {
            try {
                running = new StandIns().start(8080, 8955, 21);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return running;
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after timeoutMs of real time. */
    public static void waitFor(Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met within " + timeoutMs + " ms");
                }
                Thread.sleep(20);
                SystemClock.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
