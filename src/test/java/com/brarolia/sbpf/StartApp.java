/*
 * Runs as a plain Java program. main first gets the shared StubServer and prints its base URL,
 * then runs this class's single Robolectric test. It prints each failure's trace and exits with 0
 * on success or 1 on any failure. The test resolves the launcher activity from the manifest,
 * starts it through Robolectric and lets the main looper run. It then prints the visible texts,
 * WebView URLs and JavaScript bridge names found in the resulting view tree.
 */
package com.brarolia.sbpf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.brarolia.sbpf.stubs.server.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.TreeSet;

/**
 * The README's start command: Robolectric boots the app from its manifest (the Application, then the
 * launcher activity) and this prints what the first screen shows. The backend is the stand-in of stubs/server,
 * started first on a free loopback port, with the app's API base URL (sbpf.api.baseUrl) set to it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) throws Exception {
        System.out.println("Backend stand-in: " + StubServer.shared().baseUrl());
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName() + " (" + app.getString(R.string.app_name) + ")");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        String name = launcher.activityInfo.name;
        Class<? extends Activity> type;
        try {
            type = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // A launcher named in the manifest but not on the classpath is reported, and the test
            // returns without failing.
            System.out.println("Launcher: " + name + " is not in the build yet");
            return;
        }
        // setup() takes the activity through create, start, resume and visible. Idling the looper
        // then lets work the screen posted during start-up run before the tree is read.
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Launcher: " + name);
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println(indent + "WebView: " + ((WebView) view).getUrl());
            // Reads the shadow's private javascriptInterfaces map to list the names the page can
            // call; the TreeSet sorts them so the output is stable.
            Map<String, Object> bridges = ReflectionHelpers.getField(Shadows.shadowOf((WebView) view), "javascriptInterfaces");
            System.out.println(indent + "JavaScript bridges: " + String.join(", ", new TreeSet<>(bridges.keySet())));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
