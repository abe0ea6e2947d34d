package com.brarolia.sbpf.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.bean.UserInfo;
import com.brarolia.sbpf.stubs.server.StubServer;
import com.brarolia.sbpf.ui.activity.ShopManagerActivity;
import com.brarolia.sbpf.ui.widget.BaseListAdapter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** What the tests of the category and batch screens share: a signed-in merchant on the stub server, waiting, clicking. */
final class Screens {

    /**
     * signIn, send and console all use this id, so the app and the direct calls act as one
     * merchant.
     */
    static final String USER = "7";

    private Screens() {
    }

    /**
     * Clears the shared stub server first, so posts and categories left by an earlier test do not
     * show up. The merchant is then a VIP on it.
     */
    static void signIn() throws Exception {
        StubServer.shared().reset();
        StubServer.shared().setVip(true);
        UserInfo user = new UserInfo();
        user.setUserId(USER);
        AMTApplication.setUserInfo(user);
    }

    /**
     * Goes straight to the stub server without the app's request stack, under the same user
     * header. Returns only the answer's "data" field, or null when the answer has none.
     */
    private static JsonNode send(String endpoint, RequestBody body) throws Exception {
        Request request = new Request.Builder().url(StubServer.shared().baseUrl() + endpoint)
                .header("http-user-id", USER).post(body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new ObjectMapper().readTree(response.body().string()).get("data");
        }
    }

    /** Calls an endpoint of the stub server as the signed-in merchant, with form fields "name", "value", ...; its data. */
    static JsonNode call(String endpoint, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // Fields come in name/value pairs. An odd count throws ArrayIndexOutOfBoundsException on
        // the last name.
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        return send(endpoint, form.build());
    }

    /** The console beneath the batch screens, as the launcher's openShopManager opens it. */
    static ActivityController<ShopManagerActivity> console() {
        // setup() runs create, start and resume, so the console has already started loading its
        // counts when it comes back.
        return Robolectric.buildActivity(ShopManagerActivity.class, new Intent().putExtra("userId", USER)).setup();
    }

    /** Its 总数 once it reads this many posts. */
    static void awaitTotal(ActivityController<ShopManagerActivity> console, int posts) throws Exception {
        TextView total = console.get().findViewById(R.id.num3_tv);
        // The text must be exactly the number.
        await(() -> String.valueOf(posts).equals(total.getText().toString()));
    }

    static String post(String title) throws Exception {
        // The id comes back as text, ready to be joined with "|" into a dynamic_id_str.
        return call("releaseDynamic", "dynamic_title", title).get("id").asText();
    }

    static String category(String name) throws Exception {
        return call("setingDynamicClassLabel", "class_name", name).get("id").asText();
    }

    /** A category with a cover image, as the app uploads it. */
    static String categoryWithCover(String name) throws Exception {
        // A multipart form, with a fresh temporary PNG for every call.
        return send("setingDynamicClassLabel", new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("class_name", name)
                .addFormDataPart("image", "image.png", RequestBody.create(MediaType.parse("image/png"), png()))
                .build()).get("id").asText();
    }

    /** A small picture file, as the photo picker hands it over. */
    static File png() throws Exception {
        File file = File.createTempFile("cover", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8×8 bitmap. PNG is lossless, so the quality of 100 has no effect.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The titles of the merchant's posts on sale (status 1) or taken down (2), sorted. */
    static List<String> titles(int status) throws Exception {
        List<String> titles = new ArrayList<>();
        for (JsonNode trend : call("getDynamicUpperDownList", "status", String.valueOf(status))) {
            titles.add(trend.get("dynamic_title").asText());
        }
        // Sorted, so assertions do not depend on the order the server answers in.
        Collections.sort(titles);
        return titles;
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    static void await(Callable<Boolean> done) throws Exception {
        // At most 500 rounds of 10 ms, about 5 s, before giving up.
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One more idle runs callbacks posted after the last check. The assert turns a timeout
        // into a failure here.
        ShadowLooper.idleMainLooper();
        assertTrue(done.call());
    }

    /** Once the screen lists this many posts, pulls its list up at the end as a user does; it then lists the next page's too. */
    static void pullUp(View screen, int shown, int withNextPage) throws Exception {
        BaseListAdapter<?> list = (BaseListAdapter<?>) ((RecyclerView) screen.findViewById(R.id.trend_rv)).getAdapter();
        listed(list, shown);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the refresh layout back at rest
        ((SmartRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout)).autoLoadMore();
        listed(list, withNextPage);
    }

    /** With three posts listed, posts nine more, pulls the list down, then up: 10 posts, then all 12. */
    static void pullDownThenUp(View screen) throws Exception {
        // Nine on top of the three already listed make 12. A page holds 10, so the pull down lists
        // 10 and the pull up adds the last 2.
        for (int i = 0; i < 9; i++) {
            post("衬衫" + i);
        }
        ((SmartRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout)).autoRefresh();
        pullUp(screen, 10, 12);
    }

    private static void listed(BaseListAdapter<?> list, int posts) throws Exception {
        // Same 500-round bound. The clock moves 20 ms each round, so the pull's animation gets to
        // its end.
        for (int i = 0; i < 500 && list.getDataCount() != posts; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // a pull's animation runs frame by frame
            Thread.sleep(10);
        }
        assertEquals(posts, list.getDataCount());
    }

    /** A click as a user makes it: ClickUtils drops a second click within 500 ms. */
    static void click(View view) throws Exception {
        // The wait comes before the click, so even a test's first click takes over half a second
        // of real time.
        Thread.sleep(510);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Presses the button of the open confirmation dialog that shows this text. */
    static void answer(String button) {
        // Only the most recent dialog is searched. The button is found by its text, not its
        // position, and a text that matches neither button throws.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (int id : new int[]{R.id.dialog_base_sure, R.id.dialog_base_cancel}) {
            TextView view = dialog.findViewById(id);
            if (button.equals(view.getText().toString())) {
                view.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no button " + button);
    }

    /** The view of the row at this position, as the screen lays it out. */
    static View row(RecyclerView list, int position) {
        // Idles first so pending layout binds the holder. A position not laid out has no holder,
        // and this throws NullPointerException.
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row of the post with this title. */
    static View trendRow(RecyclerView list, String title) {
        // The first row whose content_tv matches wins, so two posts with the same title cannot be
        // told apart.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (title.equals(((TextView) row.findViewById(R.id.content_tv)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }
}
