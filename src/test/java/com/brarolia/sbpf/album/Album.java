package com.brarolia.sbpf.album;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.base.UiCallback;
import com.brarolia.sbpf.bean.Trend;
import com.brarolia.sbpf.bean.UserInfo;
import com.brarolia.sbpf.presenter.GetUserTrendListRequest;
import com.brarolia.sbpf.stubs.server.StubServer;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * What the album tests share: the signed-in VIP merchant "7" on the stub server, image files, the device's gallery,
 * waiting for the app's background work, and clicks spaced past ClickUtils' double-click guard.
 */
final class Album {
    static final String ME = "7";

    static StubServer signIn() throws Exception {
        // frames only as the clock moves: My album's search hint animates for ever
        ShadowChoreographer.setPaused(true);
        StubServer server = StubServer.shared();
        server.reset();
        server.setVip(true);
        UserInfo user = new UserInfo();
        user.setUserId(ME);
        AMTApplication.setUserInfo(user);
        return server;
    }

    /** A PNG of the given size in the app's cache. */
    static File png(String name, int width, int height) throws Exception {
        File file = new File(AMTApplication.getInstance().getCacheDir(), name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Idles the main looper until the condition holds (background threads and HTTP do their part meanwhile). */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    /** Runs the main looper's work of the next frame. */
    static void idle() {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    static void click(View view) throws InterruptedException {
        Thread.sleep(510);
        view.performClick();
        idle();
    }

    static View item(RecyclerView list, int position, int id) {
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The merchant's posts as the server lists them. */
    @SuppressWarnings("unchecked")
    static List<Trend> posts() throws Exception {
        final List<Trend>[] got = new List[1];
        new GetUserTrendListRequest("posts", new UiCallback() {
            public void showToast(String text) {
            }

            public void showConfirmDialog(String tag, String code, String message) {
                got[0] = Collections.emptyList();
            }

            public void showHint(String hint) {
            }

            public void postEvent(String tag, Object data) {
                got[0] = (List<Trend>) data;
            }
        }).getUserTrendList2(Collections.singletonMap("user_id", ME));
        await(() -> got[0] != null);
        return got[0];
    }

    /** The device's gallery (MediaStore's images): the files that a test puts in it. */
    public static class Gallery extends ContentProvider {
        static final List<File> images = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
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
