/*
 * Tests the shop settings screen as reached from the console: editing the shop name and contact
 * phone, choosing a market and an after-sale service from server lists, and uploading a head
 * image. Before each test the server is reset and made VIP for user 7, the console is opened and
 * its settings row clicked, and the started settings screen is kept in a field for all tests.
 * Editors and choice lists are opened with Shop.follow from that screen; results are then checked
 * on the settings screen itself, on a fresh console, or in AMTApplication's user.
 */
package com.brarolia.sbpf.shop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.stubs.server.StubServer;
import com.brarolia.sbpf.ui.activity.BigImageActivity2;
import com.brarolia.sbpf.ui.activity.ChoiceShopSettingActivity;
import com.brarolia.sbpf.ui.activity.EditUserInfoItemActivity;
import com.brarolia.sbpf.ui.activity.ShopManagerActivity;
import com.brarolia.sbpf.ui.activity.ShopSettingActivity;

import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import okio.Okio;

/**
 * The shop's settings as the console opens them: the merchant's items, market and after-sale choice, head image.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopSettingTest {

    private StubServer server;
    /**
     * The settings screen opened by the console's click, shared by every test through text and the
     * clicks.
     */
    private ShopSettingActivity settings;

    @Before
    public void openSettings() throws Exception {
        server = Shop.server();
        server.addUser("7", "13800000007", "");
        server.setVip(true);
        Shop.signIn("7");
        ShopManagerActivity console = ShopManagerTest.console();
        Shop.click(console.findViewById(R.id.shop_setting_tv));
        settings = Shop.follow(console, ShopSettingActivity.class);
    }

    /**
     * Reads a view's current text on the settings screen; used with Shop.await where the value
     * arrives from the server.
     */
    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void aChangedShopNameIsSavedAndComesBackFromTheServer() throws Exception {
        Shop.click(settings.findViewById(R.id.name_rl));
        EditUserInfoItemActivity edit = Shop.follow(settings, EditUserInfoItemActivity.class);
        ((EditText) edit.findViewById(R.id.et)).setText("小王的店");
        Shop.click(edit.findViewById(R.id.public_title_right));
        assertTrue(Shop.awaitToast("保存成功"));
        // A successful save finishes the editor, so the settings screen can show the new name
        // without a new request.
        assertTrue(edit.isFinishing());
        assertEquals("小王的店", text(R.id.name_tv));

        // Signing in again replaces the application's user with a bare one, so the name on the new
        // console must come from the server.
        Shop.signIn("7");
        ShopManagerActivity console = ShopManagerTest.console();
        TextView name = console.findViewById(R.id.name_tv);
        assertTrue(Shop.await(() -> name.getText().toString().equals("小王的店")));
    }

    @Test
    public void aContactPhoneOfTheWrongFormIsNotSaved() throws Exception {
        Shop.click(settings.findViewById(R.id.tel_rl));
        EditUserInfoItemActivity edit = Shop.follow(settings, EditUserInfoItemActivity.class);
        ((EditText) edit.findViewById(R.id.et)).setText("1380000");
        Shop.click(edit.findViewById(R.id.public_title_right));
        assertTrue(Shop.awaitToast("手机号码格式不正确"));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void theChosenMarketAndAfterSaleServiceAreSetOnTheServerAndShown() throws Exception {
        // The two markets are added in this order, so row 1 in the list below is the second one.
        server.add("getMarketList", Collections.<String, Object>singletonMap("name", "白马市场"));
        server.add("getMarketList", Collections.<String, Object>singletonMap("name", "十三行"));
        server.add("getSellServiceList", Collections.<String, Object>singletonMap("content", "七天无理由退换"));

        Shop.click(settings.findViewById(R.id.market_rl));
        ChoiceShopSettingActivity markets = Shop.follow(settings, ChoiceShopSettingActivity.class);
        RecyclerView list = markets.findViewById(R.id.list_rv);
        // The list is filled from the server; waiting on the adapter's count avoids reading rows
        // before they exist.
        assertTrue(Shop.await(() -> Shop.count(list) == 2));
        // Row 1 is the second market; Shop.row lays the list out so that its view holder exists to
        // click.
        Shop.click(Shop.row(list, 1));
        assertTrue(Shop.awaitToast("已选择"));
        assertTrue(Shop.await(() -> text(R.id.market_tv).equals("十三行")));

        Shop.click(settings.findViewById(R.id.service_rl));
        ChoiceShopSettingActivity services = Shop.follow(settings, ChoiceShopSettingActivity.class);
        RecyclerView serviceList = services.findViewById(R.id.list_rv);
        assertTrue(Shop.await(() -> Shop.count(serviceList) == 1));
        Shop.click(Shop.row(serviceList, 0));
        assertTrue(Shop.await(() -> text(R.id.service_tv).equals("七天无理由退换")));
        // Choosing a service must not disturb the market chosen before.
        assertEquals("十三行", text(R.id.market_tv));
    }

    @Test
    public void aNewHeadImageIsUploadedAndBecomesTheShopsHead() throws Exception {
        Shop.click(settings.findViewById(R.id.head_rl));
        BigImageActivity2 head = Shop.follow(settings, BigImageActivity2.class);

        // what the photo picker hands over (PhotoPicker posts its result on the request code, 201)
        File image = new File(AMTApplication.getInstance().getCacheDir(), "head.png");
        // A few bytes written to a cache file stand for the picked image; only their round trip is
        // checked.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 7, 7};
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(bytes);
        }
        TImage picked = TImage.of(image.getPath(), TImage.FromType.OTHER);
        // The compress path is set to the same file, so whichever path the upload reads yields
        // these bytes.
        picked.setCompressPath(image.getPath());
        RxBus.getDefault().post(201, TResult.of(new ArrayList<>(Collections.singletonList(picked))));

        // The head image URL appears on the application's user once the upload's answer is
        // handled.
        assertTrue(Shop.await(() -> AMTApplication.getUserInfo().getMerchant_head_img() != null));
        // Downloading from the returned URL and comparing with the written bytes shows the server
        // stored exactly the uploaded content.
        try (InputStream in = new URL(AMTApplication.getUserInfo().getMerchant_head_img()).openStream()) {
            assertArrayEquals(bytes, Okio.buffer(Okio.source(in)).readByteArray());
        }
        // The image screen is finished by hand, as nothing in this flow closes it.
        head.finish();
    }
}
