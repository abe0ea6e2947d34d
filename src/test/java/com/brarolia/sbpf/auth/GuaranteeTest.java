/*
 * Drives OpenSupportActivity under Robolectric against the shared StubServer. Setup seeds one
 * guarantee right, signs in a user with a guarantee price of 100, and only then builds the screen,
 * so each test starts from the same state. One test checks the rights list and the page a right
 * opens. The other two go through the pay dialog: first with no payment app and an unpaid server,
 * then with Alipay installed, the server marked paid and a PayTask result status set. The helpers
 * tap, await, text and started come from Screens, which spaces clicks past the click debounce and
 * idles the main looper while the server answers.
 */
package com.brarolia.sbpf.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.bean.UserInfo;
import com.brarolia.sbpf.stubs.server.StubServer;
import com.brarolia.sbpf.ui.activity.DanBaoPaySucActivity;
import com.brarolia.sbpf.ui.activity.OpenSupportActivity;
import com.brarolia.sbpf.ui.activity.VipSecondActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The guarantee service: its rights from the stub server, and paying for it through PayDialog.
 */
@RunWith(RobolectricTestRunner.class)
public class GuaranteeTest extends Screens {

    private StubServer server;
    private OpenSupportActivity screen;

    @Before
    public void open() throws Exception {
        // StubServer.shared is one instance for all tests, so reset comes before add and the right
        // is seeded onto a fresh state.
        server = StubServer.shared();
        server.reset();
        // The name and details become the title and the HTML body that the right's page shows in
        // the first test.
        Map<String, Object> right = new LinkedHashMap<>();
        right.put("name", "先行赔付");
        right.put("info", "买家投诉属实先行赔付");
        right.put("details", "<p>赔付规则</p>");
        server.add("getGuaranteeAuthorityList", right);
        UserInfo user = new UserInfo();
        user.setUserId("7");
        // This price is what the pay dialog shows as ¥100.
        user.setGuarantee_price(100);
        // The user is set before buildActivity, so the screen sees this user when setup creates
        // it.
        AMTApplication.setUserInfo(user);
        screen = Robolectric.buildActivity(OpenSupportActivity.class).setup().get();
    }

    @Test
    public void theServiceListsItsRightsAndEachOpensItsPage() throws Exception {
        // The title fills in only after the server answers, so await polls until it is non-empty.
        // With one right seeded, it counts 1 benefit.
        await(() -> text(screen, R.id.title1).length() > 0);
        assertEquals("开通享1大担保权益", text(screen, R.id.title1));
        assertEquals("还没开通担保服务哦~", text(screen, R.id.time_tv));

        RecyclerView rights = screen.findViewById(R.id.activity_vip_interests_rv);
        // Measuring and laying out at 1080 by 1000 makes the RecyclerView bind its rows; without
        // this, getChildAt(0) would find no row to tap.
        rights.measure(0, 0);
        rights.layout(0, 0, 1080, 1000);
        tap(rights.getChildAt(0));
        // The tap only records the intent, so the second page is built from it by hand to check
        // its title and web view.
        Intent page = shadowOf(screen).getNextStartedActivity();
        VipSecondActivity second = Robolectric.buildActivity(VipSecondActivity.class, page).setup().get();
        assertEquals("先行赔付", ((TextView) second.findViewById(R.id.public_title_tv)).getText().toString());
        WebView web = second.findViewById(R.id.webview);
        // The details HTML reaches the page through loadDataWithBaseURL, which the WebView shadow
        // records.
        assertEquals("<p>赔付规则</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    /**
     * Reads a view from the latest shown dialog, which in these tests is the pay dialog opened by
     * open_tv.
     */
    private TextView payDialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * Registers the package with the shadow package manager, so the screen's installed-app check
     * finds it.
     */
    private void installed(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(screen.getPackageManager()).installPackage(info);
    }

    @Test
    public void payingIsRefusedAsUnpaid() throws Exception {
        tap(screen.findViewById(R.id.open_tv));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("¥100", payDialog(R.id.pay_price_tv).getText().toString());

        // With no app installed, the first pay click reports WeChat missing, so WeChat is the
        // default method. After choosing Alipay, the same click reports Alipay missing.
        payDialog(R.id.pay_tv).performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        payDialog(R.id.pay_ali_tv).performClick();
        payDialog(R.id.pay_tv).performClick();
        assertEquals("请先安装支付宝", ShadowToast.getTextOfLatestToast());

        // Once Alipay is installed the payment runs, but the server is not marked paid. It ends
        // with 支付已取消, the dialog stays open, no page starts and the button still reads 立即开通.
        installed("com.eg.android.AlipayGphone");
        payDialog(R.id.pay_tv).performClick();
        await(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("立即开通", text(screen, R.id.open_tv));
        dialog.dismiss();
    }

    @Test
    public void aPaymentThatGoesThroughOpensThePaidPageAndTheService() throws Exception {
        // Marking the server paid and setting the PayTask result status lets the Alipay payment
        // finish. The screen then starts DanBaoPaySucActivity, shows the service as open and
        // stores guarantee status 1 on the user.
        server.setPaid(true);
        PayTask.setResultStatus("9000");
        installed("com.eg.android.AlipayGphone");
        tap(screen.findViewById(R.id.open_tv));
        payDialog(R.id.pay_ali_tv).performClick();
        payDialog(R.id.pay_tv).performClick();

        assertEquals(DanBaoPaySucActivity.class.getName(), started(screen));
        await(() -> "已开通".equals(text(screen, R.id.open_tv)));
        assertEquals("你已开通担保服务", text(screen, R.id.time_tv));
        assertEquals("1", AMTApplication.getUserInfo().getGuarantee_status());

        // The success page is built on its own, with no intent, and still shows 支付成功.
        DanBaoPaySucActivity paid = Robolectric.buildActivity(DanBaoPaySucActivity.class).setup().get();
        assertEquals("支付成功", text(paid, R.id.tv));
    }
}
