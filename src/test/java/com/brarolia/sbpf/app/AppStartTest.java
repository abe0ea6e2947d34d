/*
 * Checks the app's start-up under Robolectric: the manifest's application is the object
 * AMTApplication.getInstance returns and its sbpf.db database file exists. It also checks that
 * CrashHandler.installUncaughtHandler still passes a worker thread's uncaught exception on to the
 * default handler set before it.
 */
package com.brarolia.sbpf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void manifestStartsTheApplicationAndOpensItsDatabase() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, AMTApplication.getInstance());
        assertTrue(app.getDatabasePath("sbpf.db").exists());
    }

    @Test
    public void anUncaughtExceptionOnAWorkerThreadStillReachesThePreviousHandler() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] seen = new Throwable[1];
        // A recording handler is set first, so the crash handler has a previous handler to pass
        // the exception to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> seen[0] = e);
        try {
            CrashHandler.installUncaughtHandler();
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("worker failed");
            });
            worker.start();
            // join returns only after the worker's uncaught handler has run, since that handler
            // runs on the dying thread itself.
            worker.join();
            assertEquals("worker failed", seen[0].getMessage());
        } finally {
            // Restoring the original handler keeps the recording one from leaking into other
            // tests.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
