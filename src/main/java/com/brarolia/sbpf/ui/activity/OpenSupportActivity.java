/*
 * Shows the guarantee-deposit screen: the cached user's avatar, nickname and guarantee status, a
 * price banner, and a list of benefits loaded by a presenter. initData looks up the views that
 * initView and initListener then use, so it must run before them. initView registers on RxBus and
 * starts the presenter load, and the result comes back to postEvent under presenterTag to fill the
 * adapter. refreshGuaranteeState rereads the cached user on every onResume and on RxBus code 152,
 * so the labels track the current status. Tapping the open button or layout shows a PayDialog
 * unless the status is already "1".
 */
package com.brarolia.sbpf.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.bean.UserInfo;
import com.brarolia.sbpf.bean.VipQuanYi;
import com.brarolia.sbpf.adapter.VipInterestsAdapter;
import com.brarolia.sbpf.base.CommonActivity;
import com.brarolia.sbpf.dialog.PayDialog;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.CommonUtils;
import com.brarolia.sbpf.image.ImageLoader;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.presenter.VipQuanYiPresenter;
import com.brarolia.sbpf.rxbus.EventThread;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.rxbus.RxSubscribe;
import com.brarolia.sbpf.ui.widget.PublicTitle;

import java.util.List;

public class OpenSupportActivity extends CommonActivity {

    PublicTitle titleBar;
    ImageView headIv;
    TextView nameTv;

    RelativeLayout openLayout;
    TextView openTv;
    TextView bottomOpenTv;
    TextView timeTv;
    private RecyclerView interestsRv;
    private VipInterestsAdapter adapter;
    PayDialog payDialog;
    /**
     * Read once from the cached user in initView and used both for the banner text and as the
     * amount shown by PayDialog.
     */
    int guaranteePrice;
    UserInfo userInfo;

    VipQuanYiPresenter presenter;
    /**
     * Handed to the presenter and compared in postEvent, so only results carrying exactly this tag
     * fill the list.
     */
    String presenterTag = "VipQuanYiListPresenter";
    TextView title1Tv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_support;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }

    @Override
    public void showToast(String toast) {

    }

    @Override
    public void showConfirmDialog(String tag, String code, String msg) {

    }

    @Override
    public void showHint(String hint) {

    }

    @Override
    public void onItemClick(View view, Object info) {
        switch (view.getId()) {
            case R.id.public_title_left:
                finish();
                break;
            // The button and its surrounding layout share this branch, so either tap starts
            // payment.
            case R.id.open_tv:
            case R.id.activity_vip_open_rl:
                // Status "1" means the service is already open, so the tap is ignored. Any other
                // value, including null, falls through to payment.
                if (TextUtils.equals(userInfo.getGuarantee_status(), "1")) {
                    return;
                }
                // The number 152 passed here is the same code that paySuc subscribes to on RxBus.
                payDialog = new PayDialog(this, ""+guaranteePrice, "担保金", 152, 1);
                payDialog.show();
                break;
            case R.id.item_vip_interests_rl:
                // info is the row's VipQuanYi. Its details and name become the extras for the
                // detail screen.
                VipQuanYi vipQuanYi=(VipQuanYi)info;
                Intent intent = new Intent(this, VipSecondActivity.class);
                intent.putExtra("content",vipQuanYi.getDetails());
                intent.putExtra("title",vipQuanYi.getName());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void postEvent(String tag, Object data) {
        if (isFinishing()) {
            return;
        }
        if (presenterTag.equals(tag)) {
            List<VipQuanYi> list = (List<VipQuanYi>) data;
            // An empty list leaves the headline and adapter untouched. For example, 3 items set
            // the headline to "开通享3大担保权益" and hand all three to the adapter.
            if (list.size() > 0) {
                title1Tv.setText("开通享" + list.size() + "大担保权益");
                adapter.setData(list);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView, so the bus holds no reference after the screen
        // is gone.
        RxBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, not only after payment, so status changed elsewhere
        // is picked up too.
        refreshGuaranteeState();
    }

    /**
     * Invoked on the main thread for bus code 152. The message text is ignored and the user state
     * is simply reread.
     */
    @RxSubscribe(code = 152, observeOnThread = EventThread.MAIN)
    public void paySuc(String msg) {
        refreshGuaranteeState();
    }

    private void refreshGuaranteeState() {
        // Fetched from AMTApplication again instead of reusing the field, so a status updated
        // after payment is seen.
        userInfo = AMTApplication.getUserInfo();
        if (TextUtils.equals(userInfo.getGuarantee_status(), "1")) {
            timeTv.setText("你已开通担保服务");
            bottomOpenTv.setVisibility(View.GONE);
            openTv.setText("已开通");
        } else {
            timeTv.setText("还没开通担保服务哦~");
            bottomOpenTv.setVisibility(View.VISIBLE);
            openTv.setText("立即开通");
        }
        ImageLoader.getInstance().loadCircleImage(headIv, userInfo.getHeadImg(), 0);
        nameTv.setText(userInfo.getMerchant_nickname());
    }

    @Override
    public void initView() {
        userInfo = AMTApplication.getUserInfo();
        RxBus.getDefault().register(this);
        presenter = new VipQuanYiPresenter(presenterTag, this);
        presenter.loadData();
        titleBar.setTitleTv("担保金");
        ShapeUtil.setShapeBackground(openTv, 0f, 0, 2, R.color.color_333333);
        ShapeUtil.setShapeBackground(openLayout, 0f, 0, 2, R.color.color_333333);
        guaranteePrice = userInfo.getGuarantee_price();
        String str = CommonUtils.getFormattedString(R.string.support_open_money, guaranteePrice);
        SpannableString spannableString = new SpannableString(str);
        // The first character is drawn at 11dp and the last four characters at 15dp. The rest
        // keeps the view's own size.
        spannableString.setSpan(new AbsoluteSizeSpan(11, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(15, true), str.length() - 4, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        bottomOpenTv.setText(spannableString);
        adapter = new VipInterestsAdapter(this, this);
        interestsRv.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is switched off, so the list does not take part in nested scroll
        // handling itself.
        interestsRv.setNestedScrollingEnabled(false);
        interestsRv.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ClickUtils.setOnClick(openTv, this);
        ClickUtils.setOnClick(openLayout, this);
    }

    @Override
    public void initData(Bundle state) {
        titleBar = findViewById(R.id.activity_vip_title);
        headIv = findViewById(R.id.head_iv);
        nameTv = findViewById(R.id.name_tv);
        openLayout = findViewById(R.id.activity_vip_open_rl);
        openTv = findViewById(R.id.open_tv);
        bottomOpenTv = findViewById(R.id.bottom_open_tv);
        timeTv = findViewById(R.id.time_tv);
        interestsRv = findViewById(R.id.activity_vip_interests_rv);
        title1Tv = findViewById(R.id.title1);
    }

}
