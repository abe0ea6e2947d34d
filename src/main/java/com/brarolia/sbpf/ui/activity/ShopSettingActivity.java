/*
 * Shop settings screen that shows the cached user profile plus market and after-sales names loaded
 * from the server, and sends each row to its own editor. initData registers with RxBus and
 * prepares the photo picker. initView requests the settings and shows the cached profile, and
 * request results come back through postEvent keyed by tag. Bus events reload the profile,
 * re-request the settings or deliver a picked cover image, which is uploaded. The upload result is
 * written into the cached user info and shown in the cover view.
 */
package com.brarolia.sbpf.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.base.CommonActivity;
import com.brarolia.sbpf.bean.HeadBean;
import com.brarolia.sbpf.bean.ShopSettingBean;
import com.brarolia.sbpf.bean.UserInfo;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.ImageLoader;
import com.brarolia.sbpf.image.ToastUtils;
import com.brarolia.sbpf.photo.PhotoPicker;
import com.brarolia.sbpf.presenter.ModifyShopCoverImageRequest;
import com.brarolia.sbpf.presenter.ShowShopSettingRequest;
import com.brarolia.sbpf.rxbus.EventThread;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.rxbus.RxSubscribe;
import com.brarolia.sbpf.ui.widget.PublicTitle;

import org.devio.takephoto.model.TResult;

import java.io.File;

/**
 * 店铺设置：头像、封面、资料、市场导向、售后服务、手机号、密码
 */
public class ShopSettingActivity extends CommonActivity {

    PublicTitle titleBar;
    ImageView headIv;
    ImageView coverIv;
    TextView nameTv, telTv, wxTv, qqTv, signTv, marketTv, serviceTv, phoneTv;

    /**
     * Copy of the application's cached profile, reloaded by showUserInfo and read by the click
     * handlers.
     */
    private UserInfo userInfo;
    /**
     * Market and after-sales names from the last settings result; they stay null until that result
     * arrives and are passed as extras to the choice screen.
     */
    private String marketName;
    private String sellName;

    ShowShopSettingRequest settingPresenter;
    String settingTag = "ShopSetingShowPresenter";

    ModifyShopCoverImageRequest coverPresenter;
    String coverTag = "UploadCoverPresenter";

    PhotoPicker takePhotoHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_setting;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        RxBus.getDefault().register(this);
        takePhotoHelper = new PhotoPicker(this);
        // The picker restores its own state from the saved bundle here; onSaveInstanceState writes
        // it back.
        takePhotoHelper.onCreate(savedInstanceState);
        // 202 is also the code that both photo subscribers below listen on.
        takePhotoHelper.setRequestCode(202);
        titleBar = findViewById(R.id.public_title_fl);
        headIv = findViewById(R.id.head_iv);
        coverIv = findViewById(R.id.cover_iv);
        nameTv = findViewById(R.id.name_tv);
        telTv = findViewById(R.id.tel_tv);
        wxTv = findViewById(R.id.wx_tv);
        qqTv = findViewById(R.id.qq_tv);
        signTv = findViewById(R.id.sign_tv);
        marketTv = findViewById(R.id.market_tv);
        serviceTv = findViewById(R.id.service_tv);
        phoneTv = findViewById(R.id.phone_tv);
        titleBar.setTitleTv("店铺设置");
    }

    @Override
    public void initView() {
        settingPresenter = new ShowShopSettingRequest(settingTag, this);
        // The result arrives later through postEvent under settingTag; only then are marketName
        // and sellName filled.
        settingPresenter.showShopSetting();
        // Created here but only used when a picked cover arrives in getPhotoSuc.
        coverPresenter = new ModifyShopCoverImageRequest(coverTag, this);
        showUserInfo();
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
        // Each row id here is one of the ids compared in onItemClick.
        int[] rows = {R.id.head_rl, R.id.cover_rl, R.id.name_rl, R.id.tel_rl, R.id.wx_rl, R.id.qq_rl, R.id.sign_rl,
                R.id.market_rl, R.id.service_rl, R.id.phone_rl, R.id.password_rl};
        for (int row : rows) {
            ClickUtils.setOnClick(findViewById(row), this);
        }
    }

    private void showUserInfo() {
        // Reads the profile cached in the application; it runs at start and again on bus codes 160
        // and 25, so changes saved elsewhere are shown here.
        userInfo = AMTApplication.getUserInfo();
        ImageLoader.getInstance().loadCircleImage(headIv, userInfo.getMerchant_head_img(), 0);
        ImageLoader.getInstance().loadPlaceholderImage(coverIv, userInfo.getCover_head_img(), 0);
        nameTv.setText(userInfo.getMerchant_nickname());
        telTv.setText(userInfo.getMerchant_tel());
        wxTv.setText(userInfo.getMerchant_wx());
        qqTv.setText(userInfo.getMerchant_qq());
        signTv.setText(userInfo.getMerchant_sign());
        phoneTv.setText(userInfo.getMobile());
    }

    private void editItem(int type, String content) {
        Intent intent = new Intent(this, EditUserInfoItemActivity.class);
        // type picks the field the editor changes (1 nickname, 2 tel, 3 wx, 4 qq, 5 sign, per the
        // calls below), and content pre-fills it.
        intent.putExtra("type", type);
        intent.putExtra("content", content);
        startActivity(intent);
    }

    @Override
    public void onItemClick(View v, Object data) {
        int id = v.getId();
        if (id == R.id.public_title_left) {
            finish();
        } else if (id == R.id.head_rl) {
            Intent intent = new Intent(this, BigImageActivity2.class);
            intent.putExtra("image", userInfo.getMerchant_head_img());
            // The head row opens the current head image in BigImageActivity2 with type 3 rather
            // than picking a new one here.
            intent.putExtra("type", 3);
            startActivity(intent);
        } else if (id == R.id.cover_rl) {
            // Compression and the picker's own gallery are set before asking for one cropped
            // image; the outcome comes back on bus code 202.
            takePhotoHelper.enableCompress(200);
            takePhotoHelper.enableOwnGallery();
            takePhotoHelper.pickMultipleWithCrop(1);
        } else if (id == R.id.name_rl) {
            editItem(1, userInfo.getMerchant_nickname());
        } else if (id == R.id.tel_rl) {
            editItem(2, userInfo.getMerchant_tel());
        } else if (id == R.id.wx_rl) {
            editItem(3, userInfo.getMerchant_wx());
        } else if (id == R.id.qq_rl) {
            editItem(4, userInfo.getMerchant_qq());
        } else if (id == R.id.sign_rl) {
            editItem(5, userInfo.getMerchant_sign());
        } else if (id == R.id.market_rl || id == R.id.service_rl) {
            Intent intent = new Intent(this, ChoiceShopSettingActivity.class);
            // Both rows share one screen: type 1 for the market row and 0 for the service row, and
            // both current names are sent either way.
            intent.putExtra("type", id == R.id.market_rl ? 1 : 0);
            intent.putExtra("marketName", marketName);
            intent.putExtra("sellName", sellName);
            startActivity(intent);
        } else if (id == R.id.phone_rl) {
            //0 绑定手机号，1 更换手机号
            Intent intent = new Intent(this, BindPhoneActivity.class);
            // Example: a null or empty mobile gives 0 (bind); any stored number gives 1 (change).
            intent.putExtra("type", TextUtils.isEmpty(userInfo.getMobile()) ? 0 : 1);
            startActivity(intent);
        } else if (id == R.id.password_rl) {
            //2 修改密码，3 设置密码
            Intent intent = new Intent(this, PasswordActivity.class);
            // An empty password gives 3 (set); otherwise 2 (modify).
            intent.putExtra("type", TextUtils.isEmpty(userInfo.getPassword()) ? 3 : 2);
            startActivity(intent);
        }
    }

    /**
     * Both photo subscribers use code 202 and differ only in parameter type: a String message
     * here, a TResult on success.
     */
    @RxSubscribe(code = 202, observeOnThread = EventThread.MAIN)
    public void getPhotoFail(String msg) {
        ToastUtils.show(msg);
    }

    @RxSubscribe(code = 202, observeOnThread = EventThread.MAIN)
    public void getPhotoSuc(TResult result) {
        // Uploads the compressed file of the single picked image; the result returns through
        // postEvent under coverTag.
        coverPresenter.modifyShopCoverImage(new File(result.getImage().getCompressPath()));
    }

    /**
     * Codes 160 and 25 both reload the cached profile; the String payload is ignored.
     */
    @RxSubscribe(code = 160, observeOnThread = EventThread.MAIN)
    public void refresh(String s) {
        showUserInfo();
    }

    @RxSubscribe(code = 25, observeOnThread = EventThread.MAIN)
    public void phoneChanged(String s) {
        showUserInfo();
    }

    /**
     * Code 109 re-requests the settings, because the market and service names come only from the
     * settings result.
     */
    @RxSubscribe(code = 109, observeOnThread = EventThread.MAIN)
    public void refreshSetting(String s) {
        settingPresenter.showShopSetting();
    }

    @Override
    public void showToast(String tag) {
        showLoadingDialog(R.string.loading_hint, true);
    }

    @Override
    public void showHint(String tag) {
        dismissLoadingDialog();
    }

    @Override
    public void showConfirmDialog(String tag, String code, String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void postEvent(String tag, Object data) {
        if (TextUtils.equals(settingTag, tag)) {
            // Keeps the names for the choice screen as well as showing them.
            ShopSettingBean bean = (ShopSettingBean) data;
            marketName = bean.getMarket_name();
            sellName = bean.getContent();
            marketTv.setText(marketName);
            serviceTv.setText(sellName);
        } else if (TextUtils.equals(coverTag, tag)) {
            HeadBean bean = (HeadBean) data;
            // The returned image is stored on the profile and saved back to the application, so a
            // later showUserInfo loads the new cover.
            userInfo.setCover_head_img(bean.getHead());
            AMTApplication.setUserInfo(userInfo);
            ImageLoader.getInstance().loadPlaceholderImage(coverIv, bean.getHead(), 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lets the picker write its state into the bundle that initData hands back to it on
        // recreation.
        takePhotoHelper.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker sees every activity result; super receives them as well.
        takePhotoHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to the picker as well as to super.
        takePhotoHelper.handlePermissions(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        // Unregisters from the bus before the screen is torn down, so no later event reaches it.
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
