/*
 * Parses a JSON string of payment parameters with Jackson and copies seven fields into a WeChat
 * PayReq. The request is sent through an IWXAPI created and registered with its own appid. Only
 * malformed JSON stops the call early, with a failure toast.
 */
package com.brarolia.sbpf.pay;

import android.app.Activity;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brarolia.sbpf.R;
import com.brarolia.sbpf.image.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

/**
 * 微信支付：按服务端下单返回的支付参数调起微信，结果由 WXPayEntryActivity 经 RxBus(154) 送回
 */
public class WxPayHelper {
    private Activity activity;

    public WxPayHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param wxPayInfo 支付参数 JSON：appid, partnerid, prepayid, package, noncestr, timestamp, sign
     */
    public void subWXPayInfo(String wxPayInfo) {
        JsonNode info;
        try {
            info = new ObjectMapper().readTree(wxPayInfo);
        } catch (IOException e) {
            ToastUtils.show(R.string.pay_result_fail);
            return;
        }
        PayReq req = new PayReq();
        // path() never returns null: a missing key gives a missing node whose asText() is empty,
        // so absent fields are sent blank instead of throwing.
        req.appId = info.path("appid").asText();
        req.partnerId = info.path("partnerid").asText();
        req.prepayId = info.path("prepayid").asText();
        req.packageValue = info.path("package").asText();
        req.nonceStr = info.path("noncestr").asText();
        req.timeStamp = info.path("timestamp").asText();
        req.sign = info.path("sign").asText();
        IWXAPI api = WXAPIFactory.createWXAPI(activity, req.appId);
        api.registerApp(req.appId);
        api.sendReq(req);
    }
}
