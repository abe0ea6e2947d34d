/*
 * Fetches the app's startup configuration from the server and caches its fields in shared
 * preferences before handing the bean to the UI. request adds a channel name only for two specific
 * channels. It then subscribes through the same map and transform steps ResponseCallback uses. On
 * success it writes 29 keys via SpUtils and then posts the bean; on failure it shows the confirm
 * dialog. Because it subscribes directly rather than through ResponseCallback, no proxy check is
 * applied and no progress toast or hint is shown.
 */
package com.brarolia.sbpf.presenter;

import android.text.TextUtils;

import com.brarolia.sbpf.api.ApiClient;
import com.brarolia.sbpf.base.UiCallback;
import com.brarolia.sbpf.bean.IndexImg;
import com.brarolia.sbpf.http.HttpObserver;
import com.brarolia.sbpf.http.ResponseDataFunction;
import com.brarolia.sbpf.http.ResponseTransformer;
import com.brarolia.sbpf.image.ChannelUtils;
import com.brarolia.sbpf.image.SpUtils;

import java.util.HashMap;
import java.util.Map;

public class IndexImgPresenter {
    String tag;
    UiCallback callback;
    HttpObserver subscriber;
    /**
     * params is created once and reused by every request call, so a channel entry added once stays
     * in later calls.
     */
    Map<String,String> params;

    public IndexImgPresenter(String tag, UiCallback callback) {
        this.tag = tag;
        this.callback = callback;
        params = new HashMap<>();
    }

    public void request() {
        // For any other channel the request is sent without a channel entry.
        if (TextUtils.equals(ChannelUtils.getChannelName(),"huawei") || TextUtils.equals(ChannelUtils.getChannelName(),"oppo")) {
            params.put("channal_name", ChannelUtils.getChannelName());
        }
        ApiClient.getService().getIndexImg(params)
                .map(new ResponseDataFunction<>())
                .compose(new ResponseTransformer<>())
                .subscribe(new HttpObserver<IndexImg>(tag) {
                    @Override
                    public void onStart(String msg) {
                    }

                    @Override
                    public void onSuccess(String msg, IndexImg bean) {
                        // Appending an empty string turns each value into text. A null field is
                        // therefore stored as the four-letter text null.
                        SpUtils.put("KEY_WX_SERVICE", bean.getWx_service() + "");
                        SpUtils.put("KEY_ZHUXIAO_IMG", bean.getLogout_img() + "");
                        SpUtils.put("KEY_LOGIN_IMG", bean.getLogin_img() + "");
                        SpUtils.put("KEY_SERVICE_IMG", bean.getService_img() + "");
                        SpUtils.put("KEY_SUPPLY_IMG1", bean.getMerchant_settle_img_url() + "");
                        SpUtils.put("KEY_SUPPLY_IMG2", bean.getSupply_img() + "");
                        // The switch and flag values are passed without the string append, so they
                        // keep the getter's own type rather than becoming text.
                        SpUtils.put("KEY_IS_SHARE_OPEN", bean.getIs_share_switch());
                        SpUtils.put("KEY_IS_HUAWEI_AD_OPEN", bean.getIs_ad_switch());
                        SpUtils.put("KEY_IS_OPPO_AD_OPEN", bean.getIs_ad_switch_oppo());
                        SpUtils.put("KEY_IS_VIP", bean.getIs_vip());
                        SpUtils.put("KEY_IS_DK", bean.getDk_is_vip());
                        SpUtils.put("VERSION_SERVICE", bean.getVersion_service_android() + "");
                        SpUtils.put("SPECIAL_ID_NUM", bean.getSpecial_id());
                        SpUtils.put("KEY_SUPPLY_ICON", bean.getGuarantee_icon_url() + "");
                        SpUtils.put("KEY_SUPPLY_ICON_DK", bean.getDangkou_guarantee_icon_url() + "");
                        SpUtils.put("KEY_DANBAO_IMG", bean.getGuarantee_page_img_url() + "");
                        SpUtils.put("KEY_DANBAO_CONTENT", bean.getGuarantee_content() + "");
                        SpUtils.put("KEY_PERSONAL_TITLE", bean.getPersonal_auth_title() + "");
                        SpUtils.put("KEY_PERSONAL_HINT", bean.getPersonal_auth_content() + "");
                        SpUtils.put("KEY_COMPANY_TITLE", bean.getEnterprise_auth_title() + "");
                        SpUtils.put("KEY_COMPANY_HINT", bean.getEnterprise_auth_content() + "");
                        SpUtils.put("KEY_VIP_IMG", bean.getOpen_member_img_url() + "");
                        SpUtils.put("KEY_HOME_VIP_IMG", bean.getOpen_member_img_url_min() + "");
                        SpUtils.put("KEY_SUPPORT_IMG", bean.getGuarantee_img_url() + "");
                        SpUtils.put("KEY_VIP_ORI_PRICE", bean.getSource_member_price());
                        SpUtils.put("KEY_VIP_NOW_PRICE", bean.getMember_price());
                        SpUtils.put("KEY_SHOP_DIALOG_OPEN", bean.getIs_remind_expire());
                        // This is the one image URL stored without the string append.
                        SpUtils.put("KEY_SUPPLY_IMG3", bean.getMerchant_settle_img_url1());
                        SpUtils.put("KEY_SHOP_DIALOG_DAY", bean.getRemind_days());
                        // The bean is posted only after every key is written, so a listener
                        // reading preferences sees the new values.
                        callback.postEvent(msg, bean);
                    }

                    @Override
                    public void onFailure(String msg, String errorCode, String field) {
                        // A failure skips all cache writes, leaving any previously stored values
                        // in place.
                        callback.showConfirmDialog(msg, errorCode, field);
                    }
                });
    }
}
