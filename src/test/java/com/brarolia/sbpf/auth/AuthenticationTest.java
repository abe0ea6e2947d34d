/*
 * Walks the authentication screens under Robolectric. setUp resets the StubServer and signs in as
 * user 7. Each test builds activities directly and drives them with the tap, type, photo, await
 * and started helpers inherited from Screens. A sent form is reopened with isSubmit to read back
 * what the server kept. wheels, turn and confirmPicker work the latest picker dialog, finding its
 * NumberPickers, moving one to an item by text and pressing submit, while yearsFromNow gives dates
 * in the format the form shows.
 */
package com.brarolia.sbpf.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.bean.UserInfo;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.stubs.server.StubServer;
import com.brarolia.sbpf.ui.activity.AuthSucActivity;
import com.brarolia.sbpf.ui.activity.ChooseZhuTiActivity;
import com.brarolia.sbpf.ui.activity.CompanyAuthActivity;
import com.brarolia.sbpf.ui.activity.PersonalAuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Personal and company authentication, from the choice of subject to the submitted detail, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest extends Screens {

    @Before
    public void signIn() throws Exception {
        // Resetting the server before signing in keeps one test's authentication record out of the
        // next.
        StubServer.shared().reset();
        UserInfo user = new UserInfo();
        user.setUserId("7");
        AMTApplication.setUserInfo(user);
    }

    /** Fills the personal form with a name, an id number and both photos, and sends it. */
    private static void send(PersonalAuthActivity form) throws Exception {
        type(form, R.id.name_et, "张三");
        type(form, R.id.id_et, "11010519491231002X");
        // Each image tap is followed by photo, which supplies the picture for the slot just
        // tapped.
        tap(form.findViewById(R.id.left_iv));
        photo("front.png");
        tap(form.findViewById(R.id.right_iv));
        photo("back.png");
        tap(form.findViewById(R.id.btn));
    }

    @Test
    public void aPersonalAuthenticationIsKeptAndItsDetailShowsIt() throws Exception {
        ChooseZhuTiActivity choose = Robolectric.buildActivity(ChooseZhuTiActivity.class).setup().get();
        await(() -> text(choose, R.id.hint_tv).length() > 0);
        assertEquals("提示：提供服务前，请务必完成如下认证", text(choose, R.id.hint_tv));

        tap(choose.findViewById(R.id.p_rl));
        Intent opened = shadowOf(choose).getNextStartedActivity();
        PersonalAuthActivity form = Robolectric.buildActivity(PersonalAuthActivity.class, opened).setup().get();
        send(form);

        // started names the screen the form opened; the success screen means the server accepted
        // the request.
        assertEquals(AuthSucActivity.class.getName(), started(form));
        // The choose screen is still alive and shows the personal status once the submission is
        // kept.
        await(() -> text(choose, R.id.p_status).length() > 0);
        assertEquals("审核中", text(choose, R.id.p_status));

        // isSubmit opens the form as a detail of what was sent: filled from the server, without a
        // send button.
        PersonalAuthActivity detail = Robolectric.buildActivity(PersonalAuthActivity.class,
                new Intent().putExtra("isSubmit", true)).setup().get();
        await(() -> text(detail, R.id.name_et).length() > 0);
        assertEquals("张三", text(detail, R.id.name_et));
        assertEquals("11010519491231002X", text(detail, R.id.id_et));
        assertEquals("审核中", text(detail, R.id.hint_tv));
        assertEquals(View.GONE, detail.findViewById(R.id.btn).getVisibility());

        AuthSucActivity done = Robolectric.buildActivity(AuthSucActivity.class).setup().get();
        tap(done.findViewById(R.id.btn));
        assertTrue(done.isFinishing());
    }

    @Test
    public void aRejectedAuthenticationSentAgainCarriesThePhotoPickedAfterAFailedTry() throws Exception {
        PersonalAuthActivity form = Robolectric.buildActivity(PersonalAuthActivity.class).setup().get();
        send(form);
        assertEquals(AuthSucActivity.class.getName(), started(form));
        // Setting pass_status to 1 on user 7's server record marks it rejected, which brings back
        // the detail's send button.
        StubServer.shared().auth("7").put("pass_status", 1);

        PersonalAuthActivity again = Robolectric.buildActivity(PersonalAuthActivity.class,
                new Intent().putExtra("isSubmit", true)).setup().get();
        await(() -> again.findViewById(R.id.btn).getVisibility() == View.VISIBLE);
        // User id 0 counts as signed out, so the server refuses and the button is enabled again.
        AMTApplication.getUserInfo().setUserId("0");// signed out: refused
        tap(again.findViewById(R.id.btn));
        await(() -> again.findViewById(R.id.btn).isEnabled());
        AMTApplication.getUserInfo().setUserId("7");
        tap(again.findViewById(R.id.left_iv));
        photo("front2.png");
        tap(again.findViewById(R.id.btn));
        assertEquals(AuthSucActivity.class.getName(), started(again));
        // The server keeps the front photo's address; its content ends with front2.png, the file
        // picked after the failed try, not front.png.
        String front = (String) StubServer.shared().auth("7").get("identity_img_front");
        try (InputStream in = new URL(front).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").endsWith("front2.png"));
        }
    }

    @Test
    public void theFormRefusesAnEmptyNameAndAMalformedIdNumber() throws Exception {
        PersonalAuthActivity form = Robolectric.buildActivity(PersonalAuthActivity.class).setup().get();
        tap(form.findViewById(R.id.btn));
        assertEquals("请填写真实姓名", ShadowToast.getTextOfLatestToast());

        type(form, R.id.name_et, "张三");
        // An 18-character number the form's check rejects, unlike the one send uses.
        type(form, R.id.id_et, "110105194912310021");
        tap(form.findViewById(R.id.btn));
        assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
        // A refusal on the form leaves the button enabled.
        assertTrue(form.findViewById(R.id.btn).isEnabled());
    }

    /** The wheels of the picker dialog last shown. */
    static List<NumberPicker> wheels() {
        // Walks the latest dialog's view tree breadth first, appending children to the list as it
        // goes, and collects the NumberPickers in the order met; a NumberPicker's own children are
        // not searched.
        List<NumberPicker> found = new ArrayList<>();
        List<View> views = new ArrayList<>(Arrays.asList(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof NumberPicker) {
                found.add((NumberPicker) views.get(i));
            } else if (views.get(i) instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) views.get(i)).getChildCount(); c++) {
                    views.add(((ViewGroup) views.get(i)).getChildAt(c));
                }
            }
        }
        return found;
    }

    /** Turns a wheel to the item with this text, as a swipe does. */
    static void turn(NumberPicker wheel, String item) {
        // setValue alone does not call the change listener, so the listener is called by hand with
        // the old and new value, as a swipe would; indexOf gives -1 if no item has that text.
        int old = wheel.getValue();
        wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(item));
        NumberPicker.OnValueChangeListener listener = shadowOf(wheel).getOnValueChangeListener();
        if (listener != null) {
            listener.onValueChange(wheel, old, wheel.getValue());
        }
    }

    /**
     * Presses the dialog's submit and asserts it closed.
     */
    static void confirmPicker() {
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.tv_submit).performClick();
        assertTrue(!picker.isShowing());
    }

    /**
     * Today moved by whole years, as yyyy-MM-dd; -2 gives the same day two years back, matching
     * the begin picker turned to year − 2.
     */
    static String yearsFromNow(int years) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, years);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime());
    }

    @Test
    public void aCompanyAuthenticationKeepsItsLocationAndDates() throws Exception {
        CompanyAuthActivity form = Robolectric.buildActivity(CompanyAuthActivity.class).setup().get();
        RxBus.getDefault().post(223, 1);// the type list's choice: 公司
        RxBus.getDefault().post(222, 0);// the licence term's choice: 固定期限
        type(form, R.id.name_tv, "广州某某服饰有限公司");
        type(form, R.id.code_tv, "91440101MA59XXXX1Q");

        tap(form.findViewById(R.id.location_tv));
        List<NumberPicker> location = wheels();
        // The three wheels are turned in order: province, then city, then district.
        turn(location.get(0), "广东省");
        turn(location.get(1), "广州市");
        turn(location.get(2), "天河区");
        confirmPicker();
        assertEquals("广东省 广州市 天河区", text(form, R.id.location_tv));

        int year = Calendar.getInstance().get(Calendar.YEAR);
        tap(form.findViewById(R.id.begin_tv));
        // Only the year wheel is turned, so month and day stay at today's, which is why the shown
        // date equals yearsFromNow(-2).
        turn(wheels().get(0), (year - 2) + "年");
        confirmPicker();
        tap(form.findViewById(R.id.end_tv));
        turn(wheels().get(0), (year + 3) + "年");
        confirmPicker();
        assertEquals(yearsFromNow(-2), text(form, R.id.begin_tv));

        tap(form.findViewById(R.id.head_iv));
        photo("licence.png");
        tap(form.findViewById(R.id.left_iv));
        photo("front.png");
        tap(form.findViewById(R.id.right_iv));
        photo("back.png");
        type(form, R.id.name_et, "李四");
        type(form, R.id.id_et, "440106199001011235");
        AMTApplication.getUserInfo().setUserId("0");// signed out: refused, and the form can be sent again
        tap(form.findViewById(R.id.btn));
        await(() -> form.findViewById(R.id.btn).isEnabled());
        assertTrue(form.findViewById(R.id.btn).isEnabled());
        AMTApplication.getUserInfo().setUserId("7");
        tap(form.findViewById(R.id.btn));
        assertEquals(AuthSucActivity.class.getName(), started(form));

        // Reopened with isSubmit, the company form reads back every field the server kept.
        CompanyAuthActivity detail = Robolectric.buildActivity(CompanyAuthActivity.class,
                new Intent().putExtra("isSubmit", true)).setup().get();
        await(() -> text(detail, R.id.location_tv).length() > 0);
        assertEquals("公司", text(detail, R.id.type_tv));
        assertEquals("广州某某服饰有限公司", text(detail, R.id.name_tv));
        assertEquals("广东省 广州市 天河区", text(detail, R.id.location_tv));
        assertEquals("固定期限", text(detail, R.id.time_tv));
        assertEquals(yearsFromNow(-2), text(detail, R.id.begin_tv));
        // The end date was turned to year + 3 with today's month and day kept.
        assertEquals(yearsFromNow(3), text(detail, R.id.end_tv));
        assertEquals("审核中", text(detail, R.id.hint_tv));
    }
}
