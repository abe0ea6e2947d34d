package com.brarolia.sbpf.app;

import android.os.Looper;

public final class CrashHandler {

    // Keeps the main looper running after an uncaught exception on the main thread
    public static void installUncaughtHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    while (true) {
                        try {
                            if (!(Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()))
                                break;
                            Looper.loop();
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        });
    }

}
