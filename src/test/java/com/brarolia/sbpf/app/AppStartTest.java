package com.brarolia.sbpf.app;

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
}
