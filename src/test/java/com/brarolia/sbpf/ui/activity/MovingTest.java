/*
 * Walks the moving flow as VIP user 9: saving, editing, deleting and paging links on the links
 * screen, opening a link's album page in a WebView, calling that page's JavaScript bridges by
 * reflection, editing the picked goods and running the move. The picked goods travel between
 * screens through AMTApplication's list of WSXC beans, which setup clears along with resetting the
 * server. Every screen is opened through open, so the After method can destroy it. Unlike Shop's
 * helpers, await here fails the test itself, and tap sleeps a fixed half second before each click
 * and runs the main looper after it.
 */
package com.brarolia.sbpf.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.base.UiCallback;
import com.brarolia.sbpf.bean.Trend;
import com.brarolia.sbpf.bean.WSXCBean;
import com.brarolia.sbpf.bean.UserInfo;
import com.brarolia.sbpf.presenter.GetUserTrendListRequest;
import com.brarolia.sbpf.stubs.server.StubServer;
import com.brarolia.sbpf.ui.widget.BaseListAdapter;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Moving posts from another album: the links screen, the link editor, the album's page and the move
 * settings, against the backend's stand-in, as a signed-in VIP merchant.
 */
@RunWith(RobolectricTestRunner.class)
public class MovingTest {

    /**
     * Two goods with two photos and one photo, shaped as the album page's submit bridge passes
     * them.
     */
    private static final String GOODS = "[{\"goods_id\":\"g1\",\"content\":\"春季新款外套\",\"photo\":[\"http://img.example/1.jpg\",\"http://img.example/2.jpg\"]},"
            + "{\"goods_id\":\"g2\",\"content\":\"纯棉T恤\",\"photo\":[\"http://img.example/3.jpg\"]}]";

    /**
     * Controllers of every screen opened in the current test, destroyed after it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup drives the screen through create, start and resume, as a user opening it would
        // see.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Screens left open would go on taking the event bus's codes in the next test. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            controller.destroy();
        }
    }

    @Before
    public void signIn() throws Exception {
        StubServer server = StubServer.shared();
        server.reset();
        server.setVip(true);
        UserInfo user = new UserInfo();
        user.setUserId("9");
        AMTApplication.setUserInfo(user);
        AMTApplication.clearWsxcBeans();
    }

    /**
     * Polls for up to about five seconds, running the main looper between checks, then asserts, so
     * a timeout fails right here.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A tap, past ClickUtils' guard against double taps. */
    private static void tap(View view) throws InterruptedException {
        // Sleeps the full 510 ms every time, and runs the looper after the click so its effects
        // are visible to the next line.
        Thread.sleep(510);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Measures and lays the list out at a fixed 1080 by 1920 so that the view holder for the
     * position is bound before it is looked up.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(RecyclerView links, int position) {
        return ((TextView) row(links, position).findViewById(R.id.name_tv)).getText().toString();
    }

    /**
     * Takes an empty intent to add a link, or the intent a list started to edit one; idling before
     * the tap lets the save button's enabled state catch up with the typed text.
     */
    private void saveLink(Intent intent, String name, String url) throws InterruptedException {
        EditLinkActivity editor = open(EditLinkActivity.class, intent);
        ((EditText) editor.findViewById(R.id.name_et)).setText(name);
        ((EditText) editor.findViewById(R.id.link_et)).setText(url);
        ShadowLooper.idleMainLooper();
        tap(editor.findViewById(R.id.save_tv));
        await(editor::isFinishing);
    }

    private WSXCCopyActivity2 openLinks() {
        // The links screen is opened with the isNew flag set.
        return open(WSXCCopyActivity2.class, new Intent().putExtra("isNew", true));
    }

    @Test
    public void linksAreAddedEditedAndDeletedAndAnEmptyOneCannotBeSaved() throws Exception {
        EditLinkActivity add = open(EditLinkActivity.class, new Intent());
        TextView save = add.findViewById(R.id.save_tv);
        ((EditText) add.findViewById(R.id.name_et)).setText("档口A");
        ShadowLooper.idleMainLooper();
        // With only a name typed, save stays disabled; it enables once a link is typed too.
        assertFalse(save.isEnabled());
        ((EditText) add.findViewById(R.id.link_et)).setText("http://shop.example/a");
        ShadowLooper.idleMainLooper();
        assertTrue(save.isEnabled());
        tap(save);
        await(add::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        saveLink(new Intent(), "档口B", "http://shop.example/b");

        WSXCCopyActivity2 links = openLinks();
        RecyclerView list = links.findViewById(R.id.history_rv);
        await(() -> list.getAdapter().getItemCount() == 2);
        // B was saved last and shows in row 0, so the list puts newer links first.
        assertEquals("档口B", name(list, 0));

        // 更多 → 编辑: the editor opens with the link, and the list shows the new name
        tap(row(list, 1).findViewById(R.id.more_iv));
        // The menu is a list inside the latest dialog; its row 0 is edit and row 1 is delete.
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.public_recyclerview_rv);
        tap(row(menu, 0));
        Intent edit = shadowOf(links).getNextStartedActivity();
        assertEquals(EditLinkActivity.class.getName(), edit.getComponent().getClassName());
        saveLink(edit, "档口A2", "http://shop.example/a2");
        // Waits until the edited link, still in row 1, shows its new name.
        await(() -> list.getAdapter().getItemCount() == 2 && "档口A2".equals(name(list, 1)));

        // 更多 → 删除 → 确定
        tap(row(list, 0).findViewById(R.id.more_iv));
        menu = ShadowDialog.getLatestDialog().findViewById(R.id.public_recyclerview_rv);
        tap(row(menu, 1));
        // The confirmation dialog's button is clicked directly, without tap's delay, and the count
        // falls to one, leaving A2.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_base_cancel).performClick();
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("档口A2", name(list, 0));
    }

    @Test
    public void aPullUpListsTheNextPageOfLinks() throws Exception {
        for (int i = 0; i < 12; i++) {
            saveLink(new Intent(), "档口" + i, "http://shop.example/" + i);
        }
        WSXCCopyActivity2 links = openLinks();
        BaseListAdapter<?> list = (BaseListAdapter<?>) ((RecyclerView) links.findViewById(R.id.history_rv)).getAdapter();
        // Twelve links were saved, and the first page holds ten of them.
        await(() -> list.getDataCount() == 10);
        ((SmartRefreshLayout) links.findViewById(R.id.myswiperefresh)).autoLoadMore();
        await(() -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // the pull's animation runs frame by frame
            // The pull up loads the remaining two, bringing the count to 12.
            return list.getDataCount() == 12;
        });
    }

    @Test
    public void aLinkOpensItsAlbumPageWhoseSubmitOpensTheMoveSettings() throws Exception {
        saveLink(new Intent(), "档口A", "http://shop.example/a");
        WSXCCopyActivity2 links = openLinks();
        RecyclerView list = links.findViewById(R.id.history_rv);
        await(() -> list.getAdapter().getItemCount() == 1);
        tap(row(list, 0).findViewById(R.id.item_history_rl));

        // The album page is opened with the intent the row tap started, carrying the link's URL
        // and name.
        WSXCCopyWebActivity2 page = open(WSXCCopyWebActivity2.class, shadowOf(links).getNextStartedActivity());
        WebView web = page.findViewById(R.id.pw);
        assertEquals("http://shop.example/a", shadowOf(web).getLastLoadedUrl());
        // The test requires the WebView to keep universal access from file URLs turned off.
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
        TextView title = page.findViewById(R.id.public_title_tv);
        assertEquals("档口A", title.getText().toString());

        // the page's scripts call the bridges: the shop's name, then the goods picked to move
        bridge(web, "shopName", "getName", "档口A的相册");
        // The title change posted by the bridge is applied only once the main looper runs.
        ShadowLooper.idleMainLooper();
        assertEquals("档口A的相册", title.getText().toString());
        bridge(web, "checkData", "listenNativeSubmit2", GOODS);
        // The submit bridge stores the parsed goods in AMTApplication, in the order given, and
        // then starts the move settings.
        assertEquals(2, AMTApplication.getWsxcBeans().size());
        assertEquals("纯棉T恤", AMTApplication.getWsxcBeans().get(1).getContent());
        assertEquals(WsGoodSettingActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Looks up the object the page registered under the given JavaScript name and invokes its
     * one-String method, as the page's script would; setAccessible allows the call even when the
     * bridge's class is not public.
     */
    private static void bridge(WebView web, String name, String method, String argument) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface(name);
        Method call = bridge.getClass().getMethod(method, String.class);
        call.setAccessible(true);
        call.invoke(bridge, argument);
    }

    /** Records what the request of My album hands its screen. */
    static final class Album implements UiCallback {
        /**
         * Stays null until the request posts its answer, which is what the test waits on.
         */
        List<Trend> posts;

        public void showToast(String text) {
        }

        public void showConfirmDialog(String tag, String code, String message) {
        }

        public void showHint(String hint) {
        }

        @SuppressWarnings("unchecked")
        public void postEvent(String event, Object data) {
            posts = (List<Trend>) data;
        }
    }

    @Test
    public void theMovedGoodsBecomeTheMerchantsPostsInMyAlbum() throws Exception {
        // The album page is opened directly with its url and name extras, without going through
        // the links screen.
        WSXCCopyWebActivity2 page = open(WSXCCopyWebActivity2.class,
                new Intent().putExtra("url", "http://shop.example/a").putExtra("name", "档口A"));
        bridge(page.findViewById(R.id.pw), "checkData", "listenNativeSubmit2", GOODS);
        WsGoodSettingActivity settings = open(WsGoodSettingActivity.class, shadowOf(page).getNextStartedActivity());
        TextView move = settings.findViewById(R.id.move_tv);
        // The button's label carries the number of goods to move, here 2.
        assertEquals("开始搬家(2)", move.getText().toString());

        // a good's description is edited in its dialog; an empty one is refused
        RecyclerView goods = settings.findViewById(R.id.history_rv);
        tap(row(goods, 0));
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText description = edit.findViewById(R.id.title_et);
        assertEquals("春季新款外套", description.getText().toString());
        // A description holding only a space is refused just like an empty one, and the dialog
        // stays open.
        description.setText(" ");
        edit.findViewById(R.id.edit_tv).performClick();
        assertEquals("商品描述不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isShowing());
        description.setText("春季新款风衣");
        edit.findViewById(R.id.edit_tv).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(edit.isShowing());
        assertEquals("春季新款风衣", ((TextView) row(goods, 0).findViewById(R.id.good_tv)).getText().toString());

        Thread.sleep(510);
        // Clicked without idling afterwards, so the moving dialog can be seen showing before the
        // requests finish.
        move.performClick();
        Dialog moving = ShadowDialog.getLatestDialog();
        assertTrue(moving.isShowing());
        // The move is over when a different dialog becomes the latest; the moving dialog must be
        // gone by then.
        await(() -> ShadowDialog.getLatestDialog() != moving);
        assertFalse(moving.isShowing());
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("本次搬家2个素材，可在“我的相册”中进行查看/管理。",
                ((TextView) done.findViewById(R.id.hint_tv)).getText().toString());

        Album album = new Album();
        // Asks the server for user 9's posts directly, outside any screen, to see what the move
        // stored.
        new GetUserTrendListRequest("album", album).getUserTrendList(Collections.singletonMap("user_id", "9"));
        await(() -> album.posts != null);
        assertEquals(2, album.posts.size());
        // Post 1 holds the first good, edited above, so the album lists the moved goods in reverse
        // order.
        Trend post = album.posts.get(1);
        assertEquals("春季新款风衣", post.getDynamic_title());
        // A good's photo URLs are joined with a vertical bar into the post's image field.
        assertEquals("http://img.example/1.jpg|http://img.example/2.jpg", post.getDynamic_img());

        // 查看我的相册: My album opens, the move screens close
        done.findViewById(R.id.see_my_picture).performClick();
        assertFalse(done.isShowing());
        assertEquals(MyPictureActivity.class.getName(),
                shadowOf((Activity) settings).getNextStartedActivity().getComponent().getClassName());
        // Leaving for My album finishes both the settings screen and the album page.
        assertTrue(settings.isFinishing());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aMovePastTheMonthsLimitIsRefusedWithTheNoNumberDialog() throws Exception {
        // With a limit of one and two goods to move, the server refuses the move.
        StubServer.shared().setMonthlyReleaseLimit(1);
        // The goods are put straight into AMTApplication, standing in for what the album page's
        // submit would store.
        AMTApplication.setWsxcBeans(new ObjectMapper().readValue(GOODS, new TypeReference<ArrayList<WSXCBean>>() {
        }));
        WsGoodSettingActivity settings = open(WsGoodSettingActivity.class, new Intent());
        Thread.sleep(510);
        settings.findViewById(R.id.move_tv).performClick();
        Dialog moving = ShadowDialog.getLatestDialog();
        await(() -> ShadowDialog.getLatestDialog() != moving);
        assertFalse(moving.isShowing());
        // The refusal shows a dialog whose hint view holds the monthly limit text.
        assertEquals("每月发布数量已达上限，如需继续发布，请联系客服。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.hint)).getText().toString());
    }
}
