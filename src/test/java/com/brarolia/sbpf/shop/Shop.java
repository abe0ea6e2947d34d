package com.brarolia.sbpf.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.base.UiCallback;
import com.brarolia.sbpf.bean.UserInfo;
import com.brarolia.sbpf.image.SpUtils;
import com.brarolia.sbpf.stubs.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * What the shop tests share: the backend's stand-in, a signed-in merchant, waiting for the server's answers.
 */
final class Shop {

    /**
     * Static, so it carries over from one test to the next in the same JVM.
     */
    private static long lastClick;

    static StubServer server() throws Exception {
        // Stamped now, so the first click of a test waits 510 ms from here, which also clears any
        // click of an earlier test.
        lastClick = System.currentTimeMillis(); // clicks of the tests before
        StubServer server = StubServer.shared();
        // The server is shared; reset drops the users, posts and settings earlier tests left.
        server.reset();
        return server;
    }

    /** The merchant as the login page hands it over (WebViewActivity's loginUserInfo). */
    static UserInfo signIn(String id) {
        // Only the id is set; every other field comes from the server's answers.
        UserInfo user = new UserInfo();
        user.setUserId(id);
        AMTApplication.setUserInfo(user);
        SpUtils.put("KEY_MAIN_USER_ID", id);
        SpUtils.put("KEY_LOGIN_USERID", id);
        return user;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs create, start, resume and makes the screen visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen that the last click started, opened with the intent it was given. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // getNextStartedActivity consumes the intent; a second call returns the next one, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError(screen.getSimpleName() + " was not started, but " + intent);
        }
        return open(screen, intent);
    }

    static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Clicks, at least half a second after the last click (ClickUtils drops quicker repeats, by the wall clock). */
    static void click(View view) throws InterruptedException {
        // 510 ms is just over the 500 ms guard; max(0, …) keeps the sleep non-negative when the
        // gap has already passed.
        Thread.sleep(Math.max(0, lastClick + 510 - System.currentTimeMillis()));
        // Lets posted work, such as answers and layout, land before the click.
        ShadowLooper.idleMainLooper();
        lastClick = System.currentTimeMillis();
        view.performClick();
    }

    /** Runs the main looper until the condition holds or about five seconds have passed. */
    static boolean await(Callable<Boolean> done) throws Exception {
        // 500 rounds of 10 ms is about five seconds; the condition is checked once more afterwards
        // and that result is returned.
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return done.call();
    }

    static boolean awaitToast(String text) throws Exception {
        return await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** What the server answered a request made outside the screens under test (setting up data). */
    static Object request(Consumer<UiCallback> call) throws Exception {
        // Holds the data and a done flag; an array, because the anonymous callback can only write
        // into an effectively final local.
        final Object[] answer = {null, false};
        call.accept(new UiCallback() {
            @Override
            public void showToast(String text) {
            }

            @Override
            public void showConfirmDialog(String tag, String code, String message) {
                // A confirm dialog also ends the wait, with null as the answer.
                answer[1] = true;
            }

            @Override
            public void showHint(String hint) {
            }

            @Override
            public void postEvent(String tag, Object data) {
                answer[0] = data;
                answer[1] = true;
            }
        });
        // A timeout is not reported here; the caller then gets null.
        await(() -> (Boolean) answer[1]);
        return answer[0];
    }

    /** The view of this id in the latest dialog, once a dialog holding it shows. */
    static <T extends View> T inDialog(int id) throws Exception {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** The item view at this position of a list, laid out. */
    static View row(RecyclerView list, int position) {
        // Without a measure and layout the list binds no rows, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int count(ViewGroup list) {
        return ((RecyclerView) list).getAdapter().getItemCount();
    }

    private Shop() {
    }
}
