/*
 * Drives the bind-phone and password screens under Robolectric against the shared stub server,
 * reaching them from the shop's settings or, for a WeChat user, through the console. Before each
 * test the server is reset and holds user 7, who has phone 13800000007 and an encrypted password,
 * and that user is made the signed-in merchant. The confirm helper types a phone, asks for a code
 * and copies the code the server generated into the code field. wrongCodeThenRight then submits a
 * deliberately different code before the real one. Clicks go through Shop.click, which spaces them
 * more than half a second apart.
 */
package com.brarolia.sbpf.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.bean.UserInfo;
import com.brarolia.sbpf.image.EncryptUtil;
import com.brarolia.sbpf.image.SpUtils;
import com.brarolia.sbpf.presenter.GetUserDetailRequest;
import com.brarolia.sbpf.stubs.server.StubServer;
import com.brarolia.sbpf.ui.activity.BindPhoneActivity;
import com.brarolia.sbpf.ui.activity.PasswordActivity;
import com.brarolia.sbpf.ui.activity.ShopManagerActivity;
import com.brarolia.sbpf.ui.activity.ShopSettingActivity;
import com.brarolia.sbpf.ui.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone and the password as the shop's settings open them, each confirmed with a code the server sent.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneAndPasswordTest {

    private StubServer server;
    /**
     * The UserInfo that Shop.signIn installed as the application's user, so tests can set its
     * phone or password before a screen reads it.
     */
    private UserInfo me;

    @Before
    public void signIn() throws Exception {
        server = Shop.server();
        // The password is stored encrypted, as the screens are expected to compare it.
        server.addUser("7", "13800000007", EncryptUtil.encrypt("old777"));
        me = Shop.signIn("7");
    }

    /**
     * Opens a fresh settings screen with an empty intent, clicks the given row, and opens
     * whichever screen that click started; Shop.follow fails the test if the started screen is not
     * of the requested class.
     */
    private <T extends Activity> T fromSettings(int row, Class<T> screen) throws Exception {
        ShopSettingActivity settings = Shop.open(ShopSettingActivity.class, new Intent());
        Shop.click(settings.findViewById(row));
        return Shop.follow(settings, screen);
    }

    /** Types the phone, asks for a code and types the one the server sent. */
    private void confirm(Activity screen, String phone) throws Exception {
        // Clears earlier toasts, so that waiting for the code-sent toast cannot pass on one left
        // from a previous step.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.activity_login_mobile_et)).setText(phone);
        Shop.click(screen.findViewById(R.id.activity_login_getcode_tv));
        // The code is read from the server only after this toast, because the server creates it in
        // answer to the request.
        assertTrue(Shop.awaitToast("验证码已发送"));
        ((EditText) screen.findViewById(R.id.activity_login_getcode_et)).setText(server.code(phone));
    }

    /** Confirms with a wrong code first, which is refused and uses up no code, then with the one the server sent. */
    private void wrongCodeThenRight(Activity screen) throws Exception {
        // The field already holds the real code that confirm typed, so it is saved here and
        // restored after the refusal.
        EditText codeEt = screen.findViewById(R.id.activity_login_getcode_et);
        String code = codeEt.getText().toString();
        // Picks a code that cannot match: if the server's code were "000000", "111111" is typed
        // instead, otherwise "000000".
        codeEt.setText(code.equals("000000") ? "111111" : "000000");
        Shop.click(screen.findViewById(R.id.login_tv));
        assertTrue(Shop.awaitToast("验证码错误"));
        // Typing the saved code back works only if the refused attempt did not invalidate it on
        // the server.
        codeEt.setText(code);
        Shop.click(screen.findViewById(R.id.login_tv));
    }

    @Test
    public void aWeChatMerchantBindsAPhoneWithTheCodeTheServerSent() throws Exception {
        // This user has a WeChat union id but no phone, so the settings row opens binding rather
        // than replacing.
        server.addWeChatUser("51", "wx-union-51"); // a WeChat sign-in, which has no phone yet
        UserInfo signedIn = Shop.signIn("51");
        ShopManagerActivity console = Shop.open(ShopManagerActivity.class, new Intent().putExtra("userId", "51"));
        // Shop.signIn installed the signedIn object; the console replaces it once the server's
        // user details arrive, so a changed reference shows the answer came in.
        assertTrue(Shop.await(() -> AMTApplication.getUserInfo() != signedIn)); // the console has the user's details
        Shop.click(console.findViewById(R.id.shop_setting_tv));
        ShopSettingActivity settings = Shop.follow(console, ShopSettingActivity.class);
        Shop.click(settings.findViewById(R.id.phone_rl));
        BindPhoneActivity bind = Shop.follow(settings, BindPhoneActivity.class);

        confirm(bind, "13900000001");
        wrongCodeThenRight(bind);
        assertTrue(Shop.awaitToast("手机号绑定成功"));
        // Asks the server for user 51's details directly, so the check reads what the server
        // stored rather than the app's copy.
        UserInfo details = (UserInfo) Shop.request(screen -> new GetUserDetailRequest("details", screen)
                .getUserDetail(false, "51"));
        assertEquals("13900000001", details.getMobile());
    }

    @Test
    public void aPhoneIsReplacedAfterTheOldOneIsConfirmed() throws Exception {
        // With a phone already on the user, the same screen starts by confirming that old phone
        // before a new one can be entered.
        me.setMobile("13900000001");
        BindPhoneActivity replace = fromSettings(R.id.phone_rl, BindPhoneActivity.class);
        confirm(replace, "13900000001");
        Shop.click(replace.findViewById(R.id.login_tv));
        // After the old phone is confirmed, the button's text changes to the one for confirming
        // the replacement.
        assertEquals("确认更换", ((TextView) replace.findViewById(R.id.login_tv)).getText().toString());

        confirm(replace, "13900000002");
        wrongCodeThenRight(replace);
        assertTrue(Shop.awaitToast("手机号更换成功"));
        // Unlike the WeChat case, the replaced phone is checked in the application's own copy of
        // the user.
        assertEquals("13900000002", AMTApplication.getUserInfo().getMobile());
    }

    @Test
    public void theNewPasswordMustBeGivenAndTypedTwiceAlike() throws Exception {
        me.setPassword(EncryptUtil.encrypt("old777"));
        PasswordActivity password = fromSettings(R.id.password_rl, PasswordActivity.class);
        confirm(password, "13800000007");
        EditText first = password.findViewById(R.id.activity_login_password_et);
        EditText second = password.findViewById(R.id.activity_login_password_et2);

        Shop.click(password.findViewById(R.id.login_tv));
        // The toast is read at once, without awaiting: the empty and mismatch checks run inside
        // the click, before any request.
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        first.setText("new888");
        second.setText("new889");
        Shop.click(password.findViewById(R.id.login_tv));
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        second.setText("new888");
        Shop.click(password.findViewById(R.id.login_tv));
        assertTrue(Shop.awaitToast("密码修改成功，请重新登录"));
        // The default passed is true, so this assertion passes only if the screen actually wrote
        // false under the login key.
        assertEquals(Boolean.FALSE, SpUtils.get("KEY_IS_LOGIN", true));
        // After a successful change the screen starts the login web page, which Shop.started reads
        // from the next started intent.
        assertEquals(WebViewActivity.class.getName(), Shop.started(password));
    }
}
