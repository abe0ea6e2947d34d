/*
 * Replaces the default uncaught-exception handler while keeping the one installed before it. On
 * the main thread it prints the trace and re-enters Looper.loop(), so message handling resumes
 * instead of the process ending.
 */
package com.brarolia.sbpf.app;

import android.os.Looper;

public final class CrashHandler {

    // Keeps the main looper running after an uncaught exception on the main thread; other threads go to the previous handler
    public static void installUncaughtHandler() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    e.printStackTrace();
                    // Each exception escaping a dispatched message lands in the catch, gets
                    // printed, and the loop restarts; break is reached only when the current
                    // thread is not the main looper's.
                    while (true) {
                        try {
                            if (!(Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()))
                                break;
                            Looper.loop();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

}
