/*
 * Tests the merchant console, ShopManagerActivity, opened with a userId extra for user 7, and the
 * screens it starts, against the reset stub server. Data such as posts, refreshes, a signature and
 * an after-sale service is seeded through the app's own request classes via Shop.request before
 * the console opens. Arrival of the server's user details is detected by polling AMTApplication's
 * user until its VIP flag matches what the server was set to. Navigation is checked through
 * Shop.started or Shop.follow, which read the intent the last click started.
 */
package com.brarolia.sbpf.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.image.SpUtils;
import com.brarolia.sbpf.presenter.EditMerchantDataRequest;
import com.brarolia.sbpf.presenter.RefreshTrendPresenter;
import com.brarolia.sbpf.presenter.ReleaseWithImagesRequest;
import com.brarolia.sbpf.presenter.SetShopRequest;
import com.brarolia.sbpf.stubs.server.StubServer;
import com.brarolia.sbpf.ui.activity.DelTrendActivity;
import com.brarolia.sbpf.ui.activity.PictureManagerActivity;
import com.brarolia.sbpf.ui.activity.PublishNumActivity;
import com.brarolia.sbpf.ui.activity.RefreshNumActivity;
import com.brarolia.sbpf.ui.activity.ReleaseActivity;
import com.brarolia.sbpf.ui.activity.ShopManagerActivity;
import com.brarolia.sbpf.ui.activity.UpDownTrendActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;

/**
 * The merchant's console as the launcher's openShopManager bridge opens it, and the screens it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopManagerTest {

    private StubServer server;

    @Before
    public void signIn() throws Exception {
        server = Shop.server();
        // An empty password string is enough here; these tests never sign in with a password.
        server.addUser("7", "13800000007", "");
        Shop.signIn("7");
    }

    /**
     * Shared with ShopSettingTest, which reaches the settings through this console.
     */
    static ShopManagerActivity console() {
        return Shop.open(ShopManagerActivity.class, new Intent().putExtra("userId", "7"));
    }

    private static String text(ShopManagerActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aVipMerchantReachesTheScreensBehindTheConsole() throws Exception {
        server.setVip(true);
        ShopManagerActivity console = console();
        // The VIP flag on the application's user is 1 only after the server's details replace the
        // bare user from signIn, so this waits for that answer.
        assertTrue(Shop.await(() -> AMTApplication.getUserInfo().getIs_vip() == 1));

        Shop.click(console.findViewById(R.id.publish_tv));
        assertEquals(ReleaseActivity.class.getName(), Shop.started(console));

        Shop.click(console.findViewById(R.id.picture_manager));
        PictureManagerActivity pictures = Shop.follow(console, PictureManagerActivity.class);
        Shop.click(pictures.findViewById(R.id.up_down_tv));
        assertEquals(UpDownTrendActivity.class.getName(), Shop.started(pictures));
        Shop.click(pictures.findViewById(R.id.del_tv));
        assertEquals(DelTrendActivity.class.getName(), Shop.started(pictures));
    }

    @Test
    public void aMerchantTheServerDoesNotCountAsVipSeesTheNoticeInsteadOfTheScreen() throws Exception {
        // Stores the value that the not-yet-open notice later puts on the clipboard.
        SpUtils.put("KEY_WX_SERVICE", "sbpf-kefu");
        Shop.signIn("7").setIs_vip(1); // what the login page said; the server's answer is what counts
        ShopManagerActivity console = console();
        // Waiting for 0 shows that the server's answer overrode the locally set 1.
        assertTrue(Shop.await(() -> AMTApplication.getUserInfo().getIs_vip() == 0));

        // For each of these four entries the click starts no screen and shows the same notice;
        // dismissing it keeps the next check on the dialog the next click opens.
        for (int id : new int[]{R.id.publish_tv, R.id.move_tv, R.id.class_manager, R.id.publish_num}) {
            Shop.click(console.findViewById(id));
            assertNull(Shop.started(console));
            Dialog notice = ShadowDialog.getLatestDialog();
            assertTrue(notice.isShowing());
            assertEquals("您还没有开通店铺", ((TextView) notice.findViewById(R.id.title_tv)).getText().toString());
            notice.dismiss();
        }
        // the notice says the service's WeChat id was copied
        ClipboardManager clipboard = (ClipboardManager) console.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("sbpf-kefu", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theConsoleAndItsNumberScreensCountWhatWasReleasedAndRefreshed() throws Exception {
        server.setVip(true);
        // The release answer is a map whose id is used to refresh that same post, giving one
        // release and one refresh.
        Map<?, ?> post = (Map<?, ?>) Shop.request(screen -> new ReleaseWithImagesRequest("release", screen)
                .releaseWithImages(null, Collections.singletonMap("dynamic_title", "新款上衣")));
        Shop.request(screen -> new RefreshTrendPresenter("refresh", screen).refreshTrend((String) post.get("id")));

        ShopManagerActivity console = console();
        // Both counters are expected to read "1" from one release and one refresh; waiting on one
        // and then asserting the other assumes both come in the same answer.
        assertTrue(Shop.await(() -> text(console, R.id.num3_tv).equals("1")));
        assertEquals("1", text(console, R.id.num1_tv));
        assertTrue(Shop.await(() -> AMTApplication.getUserInfo().getIs_vip() == 1));

        // The console stays usable after follow, since follow only opens the started screen
        // separately.
        Shop.click(console.findViewById(R.id.publish_num));
        PublishNumActivity released = Shop.follow(console, PublishNumActivity.class);
        TextView releaseNumber = released.findViewById(R.id.release_tv);
        assertTrue(Shop.await(() -> releaseNumber.getText().toString().equals("1")));
        assertEquals("1", ((TextView) released.findViewById(R.id.month_release_tv)).getText().toString());

        Shop.click(console.findViewById(R.id.refresh_num));
        RefreshNumActivity refreshed = Shop.follow(console, RefreshNumActivity.class);
        TextView refreshNumber = refreshed.findViewById(R.id.refresh_tv);
        assertTrue(Shop.await(() -> refreshNumber.getText().toString().equals("1")));
    }

    @Test
    public void theConsoleShowsTheSavedSignature() throws Exception {
        // The signature is saved on the server before the console opens, so the console must show
        // it from its own request.
        Shop.request(screen -> new EditMerchantDataRequest("sign", screen)
                .fetch(Collections.singletonMap("sign", "每周三上新，欢迎拿货")));
        ShopManagerActivity console = console();
        assertTrue(Shop.await(() -> text(console, R.id.sign_tv).equals("每周三上新，欢迎拿货")));
    }

    @Test
    public void theUserDetailsCarryTheChosenAfterSaleService() throws Exception {
        server.setVip(true);
        // server.add returns the stored entry, whose id is what the after-sale setting refers to.
        Object service = server.add("getSellServiceList",
                Collections.<String, Object>singletonMap("content", "三天包换")).get("id");
        // The first argument is passed empty; only the service id is being set here.
        Shop.request(screen -> new SetShopRequest("service", screen).setShopSetting("", (String) service));
        // This console is opened only so that its request stores the user details, service
        // included, in AMTApplication.
        console();
        assertTrue(Shop.await(() -> AMTApplication.getUserInfo().getIs_vip() == 1)); // its user details came
        // opened again, the console shows the line from those user details before any answer comes in
        ShopManagerActivity again = Robolectric.buildActivity(ShopManagerActivity.class,
                new Intent().putExtra("userId", "7")).create().get();
        // Because the second console is only created, not resumed, the line must come from the
        // stored details in onCreate.
        assertEquals(View.VISIBLE, again.findViewById(R.id.quanyi_tv).getVisibility());
        assertEquals("三天包换", text(again, R.id.quanyi_tv));
    }
}
