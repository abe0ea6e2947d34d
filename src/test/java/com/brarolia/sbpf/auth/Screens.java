package com.brarolia.sbpf.auth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.rxbus.RxBus;

import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * What the tests of the auth and guarantee screens do with a screen, as a person would.
 */
abstract class Screens {

    /** A click as a person makes it: ClickUtils drops a click that comes within 500 ms of the last one. */
    static void tap(View v) throws InterruptedException {
        Thread.sleep(510);
        v.performClick();
        // Runs the work the click posted to the main looper before returning.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (the stub server answers on its own thread). */
    static void await(Callable<Boolean> done) throws Exception {
        // Gives up without failing after 500 rounds of at least 10 ms, so about five seconds or
        // more; callers assert the condition afterwards where it matters.
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** A photo picked for the image last tapped, as PhotoPicker hands it back (code 219). */
    static void photo(String name) throws Exception {
        // A PNG-like header followed by the file's name, so each upload can be told apart by how
        // it ends.
        File file = new File(AMTApplication.getInstance().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
            out.write(name.getBytes("UTF-8"));
        }
        // Both the original and the compressed path point at the written file.
        TImage image = TImage.of(file.getPath(), TImage.FromType.OTHER);
        image.setCompressPath(file.getPath());
        RxBus.getDefault().post(219, TResult.of(new ArrayList<>(Collections.singletonList(image))));
        ShadowLooper.idleMainLooper();
    }

    static String started(Activity screen) throws Exception {
        // peek waits without taking the intent; get then takes it off the queue, so each started
        // screen is reported once.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }
}
