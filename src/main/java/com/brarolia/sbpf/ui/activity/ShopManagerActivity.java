/*
 * Shows a merchant's shop dashboard and sends taps to the shop's sub-screens. The dashboard has a
 * profile header, today, yesterday and total counts, a rights and guarantee section, and one
 * prompt banner. initData binds the views, and initView then fills the header from the cached
 * application user info and starts the setting, management and user-detail requests. onResume
 * starts the message request each time the screen comes back, and every presenter result returns
 * through postEvent, which picks a branch by the tag string that presenter was given. Bus events
 * re-run requests or re-read the cached user info, and most navigation is gated on isVip, with a
 * tip dialog shown to non-members.
 */
package com.brarolia.sbpf.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.base.CommonActivity;
import com.brarolia.sbpf.bean.MessageBean;
import com.brarolia.sbpf.bean.ShopManagerBean;
import com.brarolia.sbpf.bean.ShopSettingBean;
import com.brarolia.sbpf.bean.UserInfo;
import com.brarolia.sbpf.dialog.BaseDialog;
import com.brarolia.sbpf.dialog.TipDialog;
import com.brarolia.sbpf.dialog.WxServiceDialog;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.CommonUtils;
import com.brarolia.sbpf.image.ImageLoader;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.presenter.IndexImgPresenter;
import com.brarolia.sbpf.presenter.ShowShopManagementRequest;
import com.brarolia.sbpf.presenter.ShowShopSettingRequest;
import com.brarolia.sbpf.presenter.GetUserDetailRequest;
import com.brarolia.sbpf.presenter.MessagePresenter;
import com.brarolia.sbpf.rxbus.EventThread;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.rxbus.RxSubscribe;

/**
 * Each presenter it creates gets this as its callback, and ClickUtils is given this as the click
 * target, so postEvent receives results and onItemClick receives taps.
 */
public class ShopManagerActivity extends CommonActivity{

    TextView seeShopTv;
    TextView shopSettingTv;
    TextView classManagerTv;
    TextView pictureManagerTv;
    TextView refreshNumTv;
    TextView publishNumTv;
    TextView publishTv;
    TextView moveTv;

    /**
     * Rebuilt on every onResume, so this holds only the latest message request.
     */
    MessagePresenter messagePresenter;

    LinearLayout bottomLayout;
    ImageView backIv;
    ImageView headIv;
    TextView nameTv;
    TextView accountTv;
    TextView changeAccountTv;
    RelativeLayout hintLayout;
    TextView hintTv;
    TextView hintRightTv;
    TextView timeTv;
    TextView signTv;
    LinearLayout quanyiLayout;
    TextView supportTv;
    TextView quanyiTv;

    TextView authTv;

    /**
     * Taken from the "userId" extra in initView and passed as is to the user-detail request; it is
     * null when the launching intent carries no such extra.
     */
    String targetUserId;

    /**
     * Reassigned from the cached application copy in initView, isVip and the bus handlers, and
     * from the user-detail result. postEvent's setting branch reads its guarantee status.
     */
    UserInfo userInfo;

    RelativeLayout todayLayout,yesterdayLayout,totalLayout;

    TextView todayTv,yesterdayTv,totalTv;

    /**
     * Latest shop-setting content. The after-sales prompt also hands it on as "sellName", and it
     * is still null there if the setting result has not arrived yet.
     */
    private String shopContent;
    private String marketName;

    /**
     * Keeps the last BaseDialog so showDialog can check whether it is still on screen.
     */
    private BaseDialog dialog;

    // Tags identify which presenter delivered a result to postEvent
    ShowShopManagementRequest managementPresenter;
    /**
     * Each tag must differ from the others, because postEvent compares with TextUtils.equals and
     * runs only the first branch that matches.
     */
    String shopManagementTag = "ShopManagementShowPresenter";

    ShowShopSettingRequest settingPresenter;
    String shopSettingTag = "ShopSetingShowPresenter";

    GetUserDetailRequest userDetailPresenter;
    String userDetailTag = "UserDetailPresenter";

    /**
     * Created on the first 144 event and reused for later ones.
     */
    private IndexImgPresenter indexImgPresenter;
    private String indexImgTag = "IndexImgPresenter";

    String messageTag = "MessagePresenter";

    /**
     * Creates a dialog only when none is showing, so a call made while one is visible is dropped
     * rather than stacked. itemData is attached as the new dialog's tag.
     */
    public void showDialog(int type, String message, String cancelText, String confirmText,Object itemData) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new BaseDialog(this, type, message, cancelText, confirmText,true);
            dialog.setTag(itemData);
            dialog.setTitleVisibility(View.VISIBLE);
            dialog.show();
        }
    }

    /**
     * Re-reads the application's cached user info on every call, so it sees a user stored by the
     * user-detail result, and it overwrites the userInfo field as a side effect. Any is_vip other
     * than 0 counts as a member, so 1 and 2 both pass.
     */
    private boolean isVip() {
        userInfo = AMTApplication.getUserInfo();
        return userInfo.getIs_vip()!=0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_manager;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }

    /**
     * Writes straight into nameTv, headIv and other views, so initData must already have bound
     * them. Registering on the bus here lets the handlers below receive events until onDestroy
     * unregisters.
     */
    @Override
    public void initView() {
        RxBus.getDefault().register(this);
        targetUserId = getIntent().getStringExtra("userId");
        // The three requests below are independent, and postEvent routes each answer by its tag.
        settingPresenter = new ShowShopSettingRequest(shopSettingTag, this);
        settingPresenter.showShopSetting();

        managementPresenter = new ShowShopManagementRequest(shopManagementTag, this);
        managementPresenter.showShopManagement();

        userDetailPresenter = new GetUserDetailRequest(userDetailTag, this);
        userDetailPresenter.getUserDetail(false, targetUserId);

        // Fills the header at once from the cached copy; the user-detail result later writes fresh
        // values into the same views.
        userInfo = AMTApplication.getUserInfo();
        nameTv.setText(userInfo.getMerchant_nickname());
        accountTv.setText("MZID: " + userInfo.getUserId());

        timeTv.setText(userInfo.getEnd_time());
        signTv.setText(userInfo.getMerchant_sign());

        ImageLoader.getInstance().loadCircleImage(headIv, userInfo.getMerchant_head_img(), 0);

        // The guarantee badge appears only for a status of exactly "1"; null, "0" or any other
        // value hides it.
        if (TextUtils.equals(userInfo.getGuarantee_status(), "1")) {
            supportTv.setVisibility(View.VISIBLE);
        } else {
            supportTv.setVisibility(View.GONE);
        }

        // Shows the user's own content for now; the shop-setting result in postEvent can later set
        // the same view from the shop content.
        if(TextUtils.isEmpty(userInfo.getContent())){
            quanyiTv.setVisibility(View.GONE);
        }else {
            quanyiTv.setVisibility(View.VISIBLE);
            quanyiTv.setText(userInfo.getContent());
        }
    }

    /**
     * Builds a new setting presenter rather than reusing the old one, and its result updates the
     * rights section through postEvent.
     */
    @RxSubscribe(code = 109, observeOnThread = EventThread.MAIN)
    public void refreshSetting(String msg) {
        settingPresenter = new ShowShopSettingRequest(shopSettingTag, this);
        settingPresenter.showShopSetting();
    }

    /**
     * This handler and refreshList both re-run the management request, which refreshes the three
     * counts.
     */
    @RxSubscribe(code = 133, observeOnThread = EventThread.MAIN)
    public void save(String msg){
        managementPresenter = new ShowShopManagementRequest(shopManagementTag, this);
        managementPresenter.showShopManagement();
    }

    /**
     * Refreshes only the guarantee badge, using the cached user info instead of sending a new
     * request.
     */
    @RxSubscribe(code = 152, observeOnThread = EventThread.MAIN)
    public void paySuc(String msg) {
        userInfo = AMTApplication.getUserInfo();
        if (TextUtils.equals(userInfo.getGuarantee_status(), "1")) {
            supportTv.setVisibility(View.VISIBLE);
        } else {
            supportTv.setVisibility(View.GONE);
        }
    }

    @RxSubscribe(code = 30, observeOnThread = EventThread.MAIN)
    public void refreshList(String msg) {
        managementPresenter = new ShowShopManagementRequest(shopManagementTag, this);
        managementPresenter.showShopManagement();
    }

    /**
     * Every view registered here is handled by onItemClick, which switches on the view id.
     */
    @Override
    public void initListener() {
        ClickUtils.setOnClick(backIv, this);
        ClickUtils.setOnClick(seeShopTv, this);
        ClickUtils.setOnClick(classManagerTv, this);
        ClickUtils.setOnClick(pictureManagerTv, this);
        ClickUtils.setOnClick(shopSettingTv, this);
        ClickUtils.setOnClick(moveTv, this);
        ClickUtils.setOnClick(publishTv, this);
        ClickUtils.setOnClick(changeAccountTv, this);
        ClickUtils.setOnClick(publishNumTv, this);
        ClickUtils.setOnClick(refreshNumTv, this);
        ClickUtils.setOnClick(todayLayout, this);
        ClickUtils.setOnClick(yesterdayLayout, this);
        ClickUtils.setOnClick(totalLayout, this);
        ClickUtils.setOnClick(headIv, this);
        ClickUtils.setOnClick(nameTv, this);
        ClickUtils.setOnClick(accountTv, this);
        ClickUtils.setOnClick(hintLayout, this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        applyStatusBar(true, true, findViewById(R.id.vStatusBar));
        backIv  = findViewById(R.id.back_iv);
        headIv  = findViewById(R.id.head_iv);
        nameTv  = findViewById(R.id.name_tv);
        accountTv  = findViewById(R.id.account_tv);
        changeAccountTv  = findViewById(R.id.change_account_tv);
        timeTv  = findViewById(R.id.time_tv);
        signTv  = findViewById(R.id.sign_tv);
        publishTv  = findViewById(R.id.publish_tv);
        moveTv  = findViewById(R.id.move_tv);

        bottomLayout = findViewById(R.id.bottom_ll);
        ShapeUtil.setShapeBackground(bottomLayout, 0, 0, 50, R.color.color_333333);

        todayLayout  = findViewById(R.id.num1_rl);
        yesterdayLayout  = findViewById(R.id.num2_rl);
        totalLayout  = findViewById(R.id.num3_rl);

        todayTv  = findViewById(R.id.num1_tv);
        yesterdayTv  = findViewById(R.id.num2_tv);
        totalTv  = findViewById(R.id.num3_tv);

        publishNumTv  = findViewById(R.id.publish_num);
        refreshNumTv  = findViewById(R.id.refresh_num);
        seeShopTv  = findViewById(R.id.see_shop_tv);
        shopSettingTv  = findViewById(R.id.shop_setting_tv);
        classManagerTv  = findViewById(R.id.class_manager);
        pictureManagerTv  = findViewById(R.id.picture_manager);

        quanyiLayout  = findViewById(R.id.quanyi_ll);
        supportTv  = findViewById(R.id.support_tv);
        quanyiTv  = findViewById(R.id.quanyi_tv);
        authTv  = findViewById(R.id.auth_tv);
        ShapeUtil.setShapeBackground(quanyiTv, 0, 0, 2, R.color.color_f7f7f7);
        ShapeUtil.setShapeBackground(authTv, 0, 0, 2, R.color.color_f7f7f7);
        ShapeUtil.setShapeBackground(supportTv, 0, 0, 2, R.color.color_f7f7f7);

        hintLayout  = findViewById(R.id.hint_rl);
        hintTv  = findViewById(R.id.hint_tv);
        hintRightTv  = findViewById(R.id.hint_right_tv);
    }

    /**
     * Each 144 event sends the index image request again and opens a new WxServiceDialog.
     */
    @RxSubscribe(code = 144, observeOnThread = EventThread.MAIN)
    public void noVip(String msg) {
        if (indexImgPresenter == null) {
            indexImgPresenter = new IndexImgPresenter(indexImgTag, this);
        }
        indexImgPresenter.request();
        new WxServiceDialog(this, 0).show();
    }

    /**
     * back_iv, shop_setting_tv and change_account_tv open without a check. Every other handled id
     * first calls isVip, and for non-members it shows the same TipDialog instead of navigating.
     */
    @Override
    public void onItemClick(View view, Object data) {
        switch (view.getId() ){
            case R.id.move_tv:
                if(!isVip()){
                    TipDialog dialog = new TipDialog(this,"您还没有开通店铺","您不是本平台的入驻商家，无法进入控制台，请先联系客服办理入驻申请，客服微信号已复制成功。");
                    dialog.prepare();
                    dialog.show();
                }else {
                    Intent intent = new Intent(this, WSXCCopyActivity2.class);
                    intent.putExtra("isNew", true);
                    startActivity(intent);
                }
                break;
            case R.id.back_iv:
                finish();
                break;
            case R.id.shop_setting_tv:
                startActivity(new Intent(this, ShopSettingActivity.class));
                break;
            case R.id.see_shop_tv:
            case R.id.shop_rl:
                if(!isVip()){
                    TipDialog dialog = new TipDialog(this,"您还没有开通店铺","您不是本平台的入驻商家，无法进入控制台，请先联系客服办理入驻申请，客服微信号已复制成功。");
                    dialog.prepare();
                    dialog.show();
                }else {
                    Intent intent = new Intent(this, WebViewUserActivity.class);
                    // The user id appended to the page address is read fresh from the application
                    // cache, not from the userInfo field.
                    intent.putExtra("url", "http://shop.example/h5/sbpf/#/pages/businessHomepage/index?user_id=" + AMTApplication.getUserInfo().getUserId());
                    startActivity(intent);
                }
                break;
            case R.id.publish_tv:
                if(!isVip()){
                    TipDialog dialog = new TipDialog(this,"您还没有开通店铺","您不是本平台的入驻商家，无法进入控制台，请先联系客服办理入驻申请，客服微信号已复制成功。");
                    dialog.prepare();
                    dialog.show();
                }else {
                    startActivity(new Intent(this, ReleaseActivity.class));
                }
                break;
            // All three count tiles open the same screen.
            case R.id.num1_rl:
            case R.id.num2_rl:
            case R.id.num3_rl:
                if(isVip()) {
                    CommonUtils.startActivity(this, MyPictureActivity.class, false);
                }else {
                    TipDialog dialog = new TipDialog(this,"您还没有开通店铺","您不是本平台的入驻商家，无法进入控制台，请先联系客服办理入驻申请，客服微信号已复制成功。");
                    dialog.prepare();
                    dialog.show();
                }
                break;
            case R.id.class_manager:
                if(isVip()) {
                    CommonUtils.startActivity(this, FenLeiManagerActivity.class, false);
                }else {
                    TipDialog dialog = new TipDialog(this,"您还没有开通店铺","您不是本平台的入驻商家，无法进入控制台，请先联系客服办理入驻申请，客服微信号已复制成功。");
                    dialog.prepare();
                    dialog.show();
                }
                break;
            case R.id.picture_manager:
                if(isVip()) {
                    CommonUtils.startActivity(this, PictureManagerActivity.class, false);
                }else {
                    TipDialog dialog = new TipDialog(this,"您还没有开通店铺","您不是本平台的入驻商家，无法进入控制台，请先联系客服办理入驻申请，客服微信号已复制成功。");
                    dialog.prepare();
                    dialog.show();
                }
                break;
            case R.id.change_account_tv:
                startActivity(new Intent(this, ChangeAccountActivity2.class));
                break;
            case R.id.head_iv:
            // For members, tapping the avatar, name or account opens shop settings, the same
            // screen shop_setting_tv opens without a check.
            case R.id.name_tv:
            case R.id.account_tv:
                if(isVip()) {
                    startActivity(new Intent(this, ShopSettingActivity.class));
                }else {
                    TipDialog dialog = new TipDialog(this,"您还没有开通店铺","您不是本平台的入驻商家，无法进入控制台，请先联系客服办理入驻申请，客服微信号已复制成功。");
                    dialog.prepare();
                    dialog.show();
                }
                break;

            case R.id.publish_num:
                if(isVip()) {
                    CommonUtils.startActivity(this, PublishNumActivity.class, false);
                }else {
                    TipDialog dialog = new TipDialog(this,"您还没有开通店铺","您不是本平台的入驻商家，无法进入控制台，请先联系客服办理入驻申请，客服微信号已复制成功。");
                    dialog.prepare();
                    dialog.show();
                }
                break;
            case R.id.refresh_num:
                if(isVip()) {
                    CommonUtils.startActivity(this, RefreshNumActivity.class, false);
                }else {
                    TipDialog dialog = new TipDialog(this,"您还没有开通店铺","您不是本平台的入驻商家，无法进入控制台，请先联系客服办理入驻申请，客服微信号已复制成功。");
                    dialog.prepare();
                    dialog.show();
                }
                break;
            case R.id.hint_rl:
                if(isVip()) {
                }else {
                    TipDialog dialog = new TipDialog(this,"您还没有开通店铺","您不是本平台的入驻商家，无法进入控制台，请先联系客服办理入驻申请，客服微信号已复制成功。");
                    dialog.prepare();
                    dialog.show();
                }
                break;
        }
    }

    @Override
    public void showHint(String hint) {

    }

    @Override
    public void showToast(String msg) {

    }

    /**
     * Casts the payload to the bean type of the request whose tag matched. A tag that matches no
     * branch is ignored.
     */
    @Override
    public void postEvent(String tag, Object object) {
        if (TextUtils.equals(tag, shopSettingTag)) {
            ShopSettingBean bean = (ShopSettingBean) object;
            shopContent = bean.getContent();
            marketName = bean.getMarket_name();

            // With no shop content, the section hides when the guarantee status is "0" or empty;
            // otherwise the layout shows but quanyiTv is hidden. For example, empty content with
            // status "1" gives a visible layout and a gone text view, while content "abc" shows
            // both whatever the status is.
            if(TextUtils.isEmpty(shopContent)) {
                if(TextUtils.equals(userInfo.getGuarantee_status(), "0") || TextUtils.isEmpty(userInfo.getGuarantee_status())) {
                    quanyiLayout.setVisibility(View.GONE);
                }else {
                    quanyiLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(shopContent)) {
                        quanyiTv.setVisibility(View.GONE);
                    } else {
                        quanyiTv.setVisibility(View.VISIBLE);
                        quanyiTv.setText(shopContent);
                    }
                }
            }else {
                quanyiLayout.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(shopContent)) {
                    quanyiTv.setVisibility(View.GONE);
                } else {
                    quanyiTv.setVisibility(View.VISIBLE);
                    quanyiTv.setText(shopContent);
                }
            }
        }else if (TextUtils.equals(tag, userDetailTag)) {
            // Stored as the application-wide user, so later isVip calls and bus handlers read this
            // fresh copy.
            userInfo = (UserInfo) object;
            AMTApplication.setUserInfo(userInfo);
            nameTv.setText(userInfo.getMerchant_nickname());
            accountTv.setText("MZID: " + userInfo.getUserId());

            timeTv.setText(userInfo.getEnd_time());
            signTv.setText(userInfo.getMerchant_sign());

            ImageLoader.getInstance().loadCircleImage(headIv, userInfo.getMerchant_head_img(), 0);

            if (TextUtils.equals(userInfo.getGuarantee_status(), "1")) {
                supportTv.setVisibility(View.VISIBLE);
            } else {
                supportTv.setVisibility(View.GONE);
            }

            if(TextUtils.isEmpty(userInfo.getContent())){
                quanyiTv.setVisibility(View.GONE);
            }else {
                quanyiTv.setVisibility(View.VISIBLE);
                quanyiTv.setText(userInfo.getContent());
            }
        }else if (TextUtils.equals(tag, shopManagementTag)) {
            ShopManagerBean bean = (ShopManagerBean) object;
            // Concatenation turns each count into text. If the getter returns an int, passing it
            // straight to setText would make Android treat it as a string resource id.
            todayTv.setText(""+bean.getToday_count());
            yesterdayTv.setText(""+bean.getYesterday_count());
            totalTv.setText(""+bean.getTotal_count());
        }else if (TextUtils.equals(tag, messageTag)) {
            // authTv shows only when subject_auth is 2. The banner shows at most one prompt,
            // taking the first that applies in this order: remind_data_edit, remind_guarantee,
            // remind_service, remind_subject_auth, then subject_auth 0, then subject_auth 1. For
            // example, remind_data_edit 0, remind_guarantee 1 and remind_service 1 give only the
            // guarantee prompt.
            MessageBean messageBean = (MessageBean) object;

            if(messageBean.getSubject_auth() == 2) {
                authTv.setVisibility(View.VISIBLE);
            }else {
                authTv.setVisibility(View.GONE);
            }

            if(messageBean.getRemind_data_edit() == 1) {
                hintLayout.setVisibility(View.VISIBLE);
                hintTv.setText("店铺资料未填写完整，请尽快完善");
                ShapeUtil.setShapeBackground(hintLayout, 0, 0, 2, R.color.color_7f96e3);
                hintRightTv.setText("去填写");
                // A View holds a single OnClickListener, so each message result replaces the
                // banner's previous tap action with the current prompt's target.
                hintLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ShopManagerActivity.this,ShopSettingActivity.class);
                        startActivity(intent);
                    }
                });
            }else if(messageBean.getRemind_guarantee() == 1) {
                hintLayout.setVisibility(View.VISIBLE);
                hintTv.setText("您还未开通担保服务");
                hintRightTv.setText("去开通");
                ShapeUtil.setShapeBackground(hintLayout, 0, 0, 2, R.color.color_7f96e3);
                hintLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtils.startActivity(ShopManagerActivity.this, OpenSupportActivity.class, false);
                    }
                });
            }else if(messageBean.getRemind_service() == 1) {
                hintLayout.setVisibility(View.VISIBLE);
                hintTv.setText("售后服务未设置，请尽快完善");
                hintRightTv.setText("去设置");
                ShapeUtil.setShapeBackground(hintLayout, 0, 0, 2, R.color.color_7f96e3);
                hintLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ShopManagerActivity.this, ChoiceShopSettingActivity.class);
                        intent.putExtra("type", 0);
                        // Passes the shop content captured when the banner is tapped, which can
                        // differ from its value when this listener was set.
                        intent.putExtra("sellName", shopContent);
                        startActivity(intent);
                    }
                });
            }else if(messageBean.getRemind_subject_auth() == 1) {
                hintLayout.setVisibility(View.VISIBLE);
                hintTv.setText("店铺未实名认证，请尽快认证");
                hintRightTv.setText("去认证");
                ShapeUtil.setShapeBackground(hintLayout, 0, 0, 2, R.color.color_7f96e3);
                hintLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ShopManagerActivity.this, ChooseZhuTiActivity.class);
                        startActivity(intent);
                    }
                });
            }else if(messageBean.getSubject_auth() == 0) {
                hintLayout.setVisibility(View.VISIBLE);
                hintTv.setText("实名认证审核中");
                hintRightTv.setText("详情");
                // The only prompt that uses this background color.
                ShapeUtil.setShapeBackground(hintLayout, 0, 0, 2, R.color.color_5000c785);
                hintLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener reads the captured messageBean when the banner is tapped.
                        // Type 1 opens the personal screen and any other type opens the company
                        // screen, both with isSubmit set to true.
                        if (messageBean.getType() == 1) {
                            Intent intent = new Intent(ShopManagerActivity.this, PersonalAuthActivity.class);
                            intent.putExtra("isSubmit", true);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ShopManagerActivity.this, CompanyAuthActivity.class);
                            intent.putExtra("isSubmit", true);
                            startActivity(intent);
                        }
                    }
                });
            }else if(messageBean.getSubject_auth() == 1) {
                hintLayout.setVisibility(View.VISIBLE);
                hintTv.setText("实名认证审核不通过，请重新提交");
                hintRightTv.setText("详情");
                ShapeUtil.setShapeBackground(hintLayout, 0, 0, 2, R.color.color_7f96e3);
                hintLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (messageBean.getType() == 1) {
                            Intent intent = new Intent(ShopManagerActivity.this, PersonalAuthActivity.class);
                            intent.putExtra("isSubmit", true);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ShopManagerActivity.this, CompanyAuthActivity.class);
                            intent.putExtra("isSubmit", true);
                            startActivity(intent);
                        }
                    }
                });
            }else {
                // With no prompt the banner is hidden, but the listener from an earlier result
                // stays on the view.
                hintLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showConfirmDialog(String tag, String code, String msg) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh request each time the screen returns to the foreground keeps the auth label and
        // banner current after a sub-screen has changed the data.
        messagePresenter = new MessagePresenter(messageTag,this);
        messagePresenter.getMessage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initView so the bus stops delivering events to this
        // destroyed instance.
        RxBus.getDefault().unregister(this);
    }

    /**
     * Refreshes only the name and avatar from the cache; the account, time and sign views keep
     * their earlier values.
     */
    @RxSubscribe(code = 160, observeOnThread = EventThread.MAIN)
    public void refresh(String msg) {
        userInfo = AMTApplication.getUserInfo();
        nameTv.setText(userInfo.getMerchant_nickname());
        ImageLoader.getInstance().loadCircleImage(headIv, userInfo.getMerchant_head_img(), 0);
    }
}
