package com.brarolia.sbpf.album;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.base.UiCallback;
import com.brarolia.sbpf.bean.Trend;
import com.brarolia.sbpf.bean.UserInfo;
import com.brarolia.sbpf.presenter.GetUserTrendListRequest;
import com.brarolia.sbpf.presenter.ReleaseWithImagesRequest;
import com.brarolia.sbpf.stubs.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * What the album tests share: the signed-in VIP merchant "7" on the stub server, image files, the device's gallery,
 * waiting for the app's background work, and clicks spaced past ClickUtils' double-click guard.
 */
final class Album {
    /**
     * This is the user id that signIn signs in as.
     */
    static final String ME = "7";

    static void signIn() throws Exception {
        // frames only as the clock moves: My album's search hint animates for ever
        ShadowChoreographer.setPaused(true);
        StubServer server = StubServer.shared();
        // The reset comes first so the VIP flag set next is not wiped.
        server.reset();
        server.setVip(true);
        as(ME);
    }

    /**
     * This list is static and shared across tests. closeAll must run after each test or the
     * controllers pile up.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** A screen started as the app starts it (intent null: with no extras). */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Destroys the screens a test opened, which so leave the app's event bus. */
    static void closeAll() {
        for (ActivityController<?> controller : opened) {
            // Pause and stop come before destroy, as a real screen goes through them.
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    static void as(String userId) {
        UserInfo user = new UserInfo();
        user.setUserId(userId);
        AMTApplication.setUserInfo(user);
    }

    /** A PNG of the given size in the app's cache. */
    static File png(String name, int width, int height) throws Exception {
        File file = new File(AMTApplication.getInstance().getCacheDir(), name);
        // The pixels keep their default, so only the name and size matter. An existing file of
        // that name is overwritten.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Runs the main looper until the condition holds (background threads and HTTP do their part meanwhile). */
    static void await(Callable<Boolean> condition) throws Exception {
        // This runs at most 1000 rounds of a 10 ms sleep plus 20 ms of looper time. If the
        // condition never holds, it returns without failing, so callers check the result
        // themselves.
        for (int i = 0; i < 1000 && !holds(condition); i++) {
            idle();
            Thread.sleep(10);
        }
        // One more frame runs after the condition holds, so any work the condition triggered runs
        // too.
        idle();
    }

    /** Whether the condition holds yet (a list being laid out again has no item views for a moment). */
    private static boolean holds(Callable<Boolean> condition) throws Exception {
        try {
            return condition.call();
        } catch (NullPointerException e) {
            // Only a NullPointerException means "not yet". Any other exception reaches the caller.
            return false;
        }
    }

    /** Runs the main looper's work of the next frame. */
    static void idle() {
        // Advances the main looper's clock by 20 ms and runs whatever falls due.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    static void click(View view) throws InterruptedException {
        // Waiting 510 ms between clicks keeps each one past ClickUtils' double-click guard.
        Thread.sleep(510);
        view.performClick();
        idle();
    }

    static View item(RecyclerView list, int position, int id) {
        idle();
        // The view holder is null until the list lays this position out. The NullPointerException
        // that follows is what holds() treats as "not yet".
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The signed-in user's posts as the server lists them. */
    static List<Trend> posts() throws Exception {
        Answer answer = new Answer();
        new GetUserTrendListRequest("posts", answer).getUserTrendList(
                Collections.singletonMap("user_id", AMTApplication.getUserInfo().getUserId()));
        return answer.get();
    }

    /** A post of the signed-in user with these pictures, published as ReleaseActivity publishes. */
    static void post(String title, File... pictures) throws Exception {
        Map<String, File> files = new LinkedHashMap<>();
        for (File picture : pictures) {
            // Keys run dynamic_img1, dynamic_img2, … in argument order. The same file given twice
            // still gets two keys.
            files.put("dynamic_img" + (files.size() + 1), picture);
        }
        Answer answer = new Answer();
        new ReleaseWithImagesRequest("post", answer).releaseWithImages(files, Collections.singletonMap("dynamic_title", title));
        answer.get();
    }

    /** The answer of a request. */
    static final class Answer implements UiCallback {
        Object data;
        boolean done;

        public void showToast(String text) {
        }

        /**
         * A confirm dialog also ends the request, with an empty list, so get() does not wait until
         * the loop runs out.
         */
        public void showConfirmDialog(String tag, String code, String message) {
            data = Collections.emptyList();
            done = true;
        }

        public void showHint(String hint) {
        }

        public void postEvent(String tag, Object data) {
            this.data = data;
            done = true;
        }

        @SuppressWarnings("unchecked")
        <T> T get() throws Exception {
            await(() -> done);
            // This cast is unchecked, so the caller's expected type must match what the request
            // posts. data stays null if the wait ran out.
            return (T) data;
        }
    }

    /** The device's gallery (MediaStore's images) holding new pictures of these names; the app may read it and use the camera. */
    static void gallery(String... names) throws Exception {
        // images is static, so each call replaces the previous gallery.
        Gallery.images.clear();
        for (String name : names) {
            Gallery.images.add(png(name, 50, 50));
        }
        // Gallery is registered under MediaStore's authority so the app's MediaStore queries reach
        // it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
    }

    public static class Gallery extends ContentProvider {
        static final List<File> images = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each row holds an id counted from 1, the file name and the path, by position. addRow
            // needs the projection to have exactly these three columns in that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < images.size(); i++) {
                cursor.addRow(new Object[]{i + 1, images.get(i).getName(), images.get(i).getPath()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert returns null, and delete and update return 0.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
