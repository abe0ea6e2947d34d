/*
 * Runs request and presenter classes against the stub server under Robolectric. On success each
 * hands its UiCallback postEvent with the tag and data. On failure it hands showConfirmDialog with
 * the server's code and message. Screen records the last such call and sets done. await idles the
 * main looper until then, because answers arrive on other threads. Each test starts from a reset
 * server with user "7" signed in.
 */
package com.brarolia.sbpf.presenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.base.UiCallback;
import com.brarolia.sbpf.bean.IndexImg;
import com.brarolia.sbpf.bean.Trend;
import com.brarolia.sbpf.bean.UserInfo;
import com.brarolia.sbpf.bean.VersionInfo;
import com.brarolia.sbpf.bean.WsUrlSearchBean2;
import com.brarolia.sbpf.image.CryptoUtils;
import com.brarolia.sbpf.image.SpUtils;
import com.brarolia.sbpf.stubs.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okio.Okio;

/**
 * Requests of presenter/ through ResponseCallback, ApiService and the backend's stand-in (stubs/server) back to the
 * screen's UiCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseCallbackTest {

    private StubServer server;

    /** A screen that records what the request hands it. */
    static final class Screen implements UiCallback {
        /**
         * event and data are set only on success, code and message only on failure, so a test can
         * tell which path was taken.
         */
        String event, code, message;
        Object data;
        /**
         * Set by both paths. showToast and showHint leave it alone, so they never end a wait.
         */
        boolean done;

        @Override
        public void showToast(String text) {
        }

        @Override
        public void showHint(String hint) {
        }

        @Override
        public void showConfirmDialog(String tag, String code, String message) {
            this.code = code;
            this.message = message;
            done = true;
        }

        @Override
        public void postEvent(String event, Object data) {
            this.event = event;
            this.data = data;
            done = true;
        }
    }

    private static Screen await(Screen screen) throws InterruptedException {
        // Gives up after 1000 rounds of about 10 ms and returns the screen anyway. A timeout then
        // shows up as a null event or code in the test's asserts.
        for (int i = 0; i < 1000 && !screen.done; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return screen;
    }

    @Before
    public void signIn() throws Exception {
        server = StubServer.shared();
        server.reset();
        UserInfo user = new UserInfo();
        user.setUserId("7");
        AMTApplication.setUserInfo(user);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSavedLinkComesBackInTheLinkList() throws Exception {
        Map<String, String> link = new HashMap<>();
        link.put("link_name", "档口");
        link.put("url", "http://shop.example/a");
        Screen saved = new Screen();
        // The link must be saved before it is listed, since the list request reads what the save
        // stored on the server.
        new LinkSavePresenter("save", saved).saveLink(link);
        assertEquals("save", await(saved).event);

        Screen listed = new Screen();
        new GetLinkListRequest("links", listed).getLinkList(Collections.singletonMap("page", "1"));
        assertEquals("links", await(listed).event);
        // The list request hands over its data as a List of WsUrlSearchBean2, hence the unchecked
        // cast.
        List<WsUrlSearchBean2> links = (List<WsUrlSearchBean2>) listed.data;
        assertEquals(1, links.size());
        assertEquals("档口", links.get(0).getLink_name());
        assertEquals("http://shop.example/a", links.get(0).getUrl());
    }

    @Test
    public void aFailureAnswerReachesTheScreenWithTheServersCodeAndMessage() throws Exception {
        Screen badPhone = new Screen();
        // "123" is no valid phone number, so the server answers code "1" and the request never
        // posts an event.
        new GetCodeRequest("code", badPhone).getCode("123", "4");
        await(badPhone);
        assertNull(badPhone.event);
        assertEquals("1", badPhone.code);
        assertEquals("手机号格式不正确", badPhone.message);

        // signed out: the server answers "-2", whose message the app does not read
        AMTApplication.setUserInfo(null);
        Screen signedOut = new Screen();
        new ShowShopSettingRequest("setting", signedOut).showShopSetting();
        await(signedOut);
        assertEquals("-2", signedOut.code);
        assertEquals("", signedOut.message);
    }

    @Test
    public void requestsCarryTheSignatureHeaders() throws Exception {
        // The token and version are put in preferences before the request, and the asserts below
        // find them in its headers.
        SpUtils.put("KEY_TOKEN", "tok");
        SpUtils.put("KEY_VERSION", "2.1.0");
        Screen screen = new Screen();
        new ShowShopManagementRequest("management", screen).showShopManagement();
        assertEquals("management", await(screen).event);

        Map<String, String> headers = server.lastHeaders();
        assertEquals("7", headers.get("http-user-id"));
        assertEquals("tok", headers.get("http-token"));
        assertEquals("android", headers.get("http-platform"));
        assertEquals("2.1.0", headers.get("http-version"));
        // The signature input is the user id, the random header, the token, the platform and the
        // version, concatenated in that order. http-total must equal that string encrypted with
        // the same key and IV.
        String signed = "7" + headers.get("http-random") + "tok" + "android" + "2.1.0";
        assertEquals(CryptoUtils.encrypt(signed, "YOUR_SIGN_KEY", "YOUR_SIGN_IV"), headers.get("http-total"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aReleasedPostKeepsItsTitleAndUploadedImage() throws Exception {
        File image = new File(AMTApplication.getInstance().getCacheDir(), "post.png");
        // These bytes are only compared after the round trip, so their content does not matter to
        // the test.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff};
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(bytes);
        }
        Screen released = new Screen();
        // Images go in a map keyed by form field name, and the text fields go in a second map.
        new ReleaseWithImagesRequest("release", released).releaseWithImages(
                Collections.singletonMap("dynamic_img1", image), Collections.singletonMap("dynamic_title", "新款上衣"));
        assertEquals("release", await(released).event);

        Screen listed = new Screen();
        new GetUserTrendListRequest("trends", listed).getUserTrendList(Collections.singletonMap("user_id", "7"));
        // The server lists the just-released post first.
        List<Trend> trends = (List<Trend>) await(listed).data;
        assertEquals("新款上衣", trends.get(0).getDynamic_title());
        // Reads the image back from the URL the listed post carries, so the test proves the server
        // stored the uploaded bytes unchanged.
        try (InputStream in = new URL(trends.get(0).getDynamic_img()).openStream()) {
            assertArrayEquals(bytes, Okio.buffer(Okio.source(in)).readByteArray());
        }
    }

    @Test
    public void theUpdateCheckHandsOverTheVersionTheServerOffers() throws Exception {
        // Only the first three values are checked below; the fourth is passed but never asserted.
        server.setLatestVersion("9.9.9", "http://app.example/sbpf.apk", "1", "修复问题");
        Screen screen = new Screen();
        new UpdateChecker("versionUpdate", screen).request();
        VersionInfo version = (VersionInfo) await(screen).data;
        assertEquals("9.9.9", version.getNewversion());
        assertEquals("http://app.example/sbpf.apk", version.getUpdurl());
        assertEquals("1", version.getUpdtype());
    }

    @Test
    public void theSystemConfigIsKeptInThePreferences() throws Exception {
        server.setConfig("wx_service", "sbpf-kefu");
        Screen screen = new Screen();
        // One request does both jobs: it hands the config to the screen and stores wx_service in
        // preferences under KEY_WX_SERVICE.
        new IndexImgPresenter("config", screen).request();
        assertEquals("sbpf-kefu", ((IndexImg) await(screen).data).getWx_service());
        assertEquals("sbpf-kefu", SpUtils.get("KEY_WX_SERVICE", ""));
    }
}
