/*
 * Exercises the accounts screen through the Shop helpers against the stub server. Setup adds users
 * 7, 8 and 9, signs in as 7 and opens ChangeAccountActivity2. Tests add accounts through
 * AddAccountActivity, and switch accounts, which the Switch subscriber sees as a bus event on code
 * 297. They also delete through the row's menu, load a second page with a pull-up, and count
 * WeChat launches. After each test the accounts screen leaves the bus, since it may have
 * registered there.
 */
package com.brarolia.sbpf.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.image.EncryptUtil;
import com.brarolia.sbpf.presenter.ShopAccountBindPresenter;
import com.brarolia.sbpf.rxbus.EventThread;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.rxbus.RxSubscribe;
import com.brarolia.sbpf.stubs.server.StubServer;
import com.brarolia.sbpf.ui.activity.AddAccountActivity;
import com.brarolia.sbpf.ui.activity.ChangeAccountActivity2;
import com.brarolia.sbpf.ui.widget.BaseListAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The shop's accounts as the console opens them: add, list, switch to, delete.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Reassigned when a test opens the screen again, so leaveTheBus unregisters the latest one.
     */
    private ChangeAccountActivity2 accounts;
    private RecyclerView list;

    /** Who the app is asked to sign in as (WebViewActivity takes code 297). */
    public static class Switch {
        String to;

        @RxSubscribe(code = 297, observeOnThread = EventThread.MAIN)
        public void to(String userId) {
            // Records the last user id posted on code 297; it stays null until then.
            to = userId;
        }
    }

    @Before
    public void openAccounts() throws Exception {
        StubServer server = Shop.server();
        // Each password is stored as EncryptUtil.encrypt gives it, the same form
        // aPullUpListsTheNextPageOfAccounts binds with.
        server.addUser("7", "13800000007", EncryptUtil.encrypt("main77"));
        server.addUser("8", "13800000008", EncryptUtil.encrypt("shop88"));
        server.addUser("9", "13800000009", EncryptUtil.encrypt("shop99"));
        Shop.signIn("7");
        accounts = Shop.open(ChangeAccountActivity2.class, new Intent());
        list = accounts.findViewById(R.id.account_rv);
    }

    @After
    public void leaveTheBus() {
        RxBus.getDefault().unregister(accounts); // a screen of an earlier test would take this one's events
    }

    private AddAccountActivity add(String phone, String password) throws Exception {
        // Opens the add screen, types the phone and password, and taps login. It returns the add
        // screen so tests can check whether it finished.
        Shop.click(accounts.findViewById(R.id.add_account_rl));
        AddAccountActivity add = Shop.follow(accounts, AddAccountActivity.class);
        ((EditText) add.findViewById(R.id.activity_login_mobile_et)).setText(phone);
        ((EditText) add.findViewById(R.id.activity_login_password_et)).setText(password);
        Shop.click(add.findViewById(R.id.login_tv));
        return add;
    }

    private String id(int position) {
        // Reads a row's id text, such as "ID: 8".
        return ((TextView) Shop.row(list, position).findViewById(R.id.id_tv)).getText().toString();
    }

    @Test
    public void twoAddedAccountsAreListedSwitchedToAndOneIsDeleted() throws Exception {
        AddAccountActivity first = add("13800000008", "shop88");
        assertTrue(Shop.awaitToast("绑定成功"));
        assertTrue(first.isFinishing());
        // The list starts with the signed-in 7 alone, so one added account makes 2.
        assertTrue(Shop.await(() -> Shop.count(list) == 2));
        // Clears the first toast, so the next awaitToast cannot match the one already shown.
        ShadowToast.reset();
        add("13800000009", "shop99");
        assertTrue(Shop.awaitToast("绑定成功"));
        assertTrue(Shop.await(() -> Shop.count(list) == 3));
        assertEquals("ID: 7", id(0));
        assertEquals("ID: 8", id(1));
        assertEquals("ID: 9", id(2));

        // switching: the signed-in account is refused, another one is handed to the app to sign in as
        Switch app = new Switch();
        RxBus.getDefault().register(app);
        // Row 0 is the signed-in account 7, which the screen refuses with a toast and no bus
        // event.
        Shop.click(Shop.row(list, 0).findViewById(R.id.item_history_rl));
        assertTrue(Shop.awaitToast("当前账号已登录,请选择其他账号进行登录"));
        assertNull(app.to);
        Shop.click(Shop.row(list, 1).findViewById(R.id.item_history_rl));
        assertTrue(Shop.await(() -> "8".equals(app.to)));
        RxBus.getDefault().unregister(app);

        // deleting: more, 删除账号, 确定删除
        Shop.click(Shop.row(list, 2).findViewById(R.id.more_iv));
        // Row 0 of the dialog's list is 删除账号. The confirm button 确定删除 has the id
        // dialog_base_cancel.
        Shop.click(Shop.row(Shop.inDialog(R.id.public_recyclerview_rv), 0));
        Shop.click(Shop.inDialog(R.id.dialog_base_cancel));
        assertTrue(Shop.awaitToast("解绑成功"));
        assertTrue(Shop.await(() -> Shop.count(list) == 2));
        // Row 2 held ID 9, so once it is deleted, ID 8 stays at position 1.
        assertEquals("ID: 8", id(1));

        // signed in as 8 (the login page hands it over): the accounts bound under 7 still, 8 first, and back to 7
        Shop.signIn("8");
        accounts = Shop.open(ChangeAccountActivity2.class, new Intent());
        list = accounts.findViewById(R.id.account_rv);
        assertTrue(Shop.await(() -> Shop.count(list) == 2));
        assertEquals("ID: 8", id(0));
        assertEquals("ID: 7", id(1));
        RxBus.getDefault().register(app);
        Shop.click(Shop.row(list, 1).findViewById(R.id.item_history_rl));
        assertTrue(Shop.await(() -> "7".equals(app.to)));
        RxBus.getDefault().unregister(app);
    }

    @Test
    public void aPullUpListsTheNextPageOfAccounts() throws Exception {
        // Ids 8 to 18 are 11 accounts; with 7 the list holds 12, shown as a page of 10, then all
        // 12 after the pull-up. For id 8 the format gives 13800000008 and password "shop88", the
        // same as setup's.
        for (int id = 8; id <= 18; id++) { // 11 accounts bound to 7
            String phone = String.format("138%08d", id);
            String password = EncryptUtil.encrypt("shop" + id + id);
            StubServer.shared().addUser(String.valueOf(id), phone, password);
            Map<String, String> account = new HashMap<>();
            account.put("phone", phone);
            account.put("password", password);
            // Binds through the presenter directly rather than the add screen, which is quicker
            // for 11 accounts.
            Shop.request(screen -> new ShopAccountBindPresenter("bind", screen).bindAccount(account));
        }
        // The setup's screen leaves the bus before a new one opens, so only the new screen takes
        // events.
        leaveTheBus();
        accounts = Shop.open(ChangeAccountActivity2.class, new Intent());
        BaseListAdapter<?> rows = (BaseListAdapter<?>) ((RecyclerView) accounts.findViewById(R.id.account_rv)).getAdapter();
        assertTrue(Shop.await(() -> rows.getDataCount() == 10));
        ((SmartRefreshLayout) accounts.findViewById(R.id.myswiperefresh)).autoLoadMore();
        assertTrue(Shop.await(() -> {
            // Idling in 20 ms steps inside the condition lets the load-more animation advance
            // between checks.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // the pull's animation runs frame by frame
            return rows.getDataCount() == 12;
        }));
    }

    @Test
    public void anAccountWithAWrongPasswordIsNotAdded() throws Exception {
        // "shop00" is not account 8's password, so the add screen stays open and the list keeps
        // only 7.
        AddAccountActivity add = add("13800000008", "shop00");
        assertTrue(Shop.awaitToast("账号或密码错误"));
        assertFalse(add.isFinishing());
        assertTrue(Shop.await(() -> Shop.count(list) == 1));
    }

    @Test
    public void theServiceFromTheMenuOpensWeChatOnceThoughItWasOpenedAndClosedBefore() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installs a package named com.tencent.mm so the app finds WeChat present.
        shadowOf(accounts.getPackageManager()).installPackage(wechat);
        // Opens the service tip from the menu twice: the first time it is closed with btn, the
        // second time the WeChat id is copied with copy_tv.
        for (int id : new int[]{R.id.btn, R.id.copy_tv}) { // closed, then its WeChat id copied
            Shop.click(accounts.findViewById(R.id.title_more_iv));
            Shop.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn3));
            Shop.click(ShadowDialog.getLatestDialog().findViewById(id));
        }
        Shop.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn)); // the tip's 立即前往微信添加
        ShadowLooper.idleMainLooper();
        int launches = 0;
        // Drains every started activity and counts those aimed at WeChat's package. Exactly 1
        // shows the earlier openings and closings launched nothing.
        for (Intent started; (started = shadowOf(accounts).getNextStartedActivity()) != null; ) {
            launches += "com.tencent.mm".equals(started.getComponent().getPackageName()) ? 1 : 0;
        }
        assertEquals(1, launches);
    }
}
