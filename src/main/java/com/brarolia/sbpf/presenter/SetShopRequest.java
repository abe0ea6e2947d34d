/*
 * Saves the shop's market and sell service choice by putting only the non-empty ids into a
 * parameter map. The map goes to the service's shopSeting call through a lazily created
 * ResponseCallback.
 */
package com.brarolia.sbpf.presenter;

import android.text.TextUtils;

import com.brarolia.sbpf.api.ApiClient;
import com.brarolia.sbpf.base.UiCallback;

import java.util.HashMap;
import java.util.Map;

public class SetShopRequest {

    UiCallback listener;
    String tag;
    ResponseCallback callback;
    Map<String, String> params = new HashMap<>();

    public SetShopRequest(String tag, UiCallback listener) {
        this.tag = tag;
        this.listener = listener;
    }

    public void setShopSetting(String marketId, String serviceId) {
        // The map outlives each call, so clearing it keeps an id left out now from carrying over.
        // For example, ("3","5") then ("","7") sends only sell_service_id=7 the second time.
        params.clear();
        // TextUtils.isEmpty is true for null and empty strings, so either one leaves the key out.
        if (!TextUtils.isEmpty(marketId)) {
            params.put("market_id", marketId);
        }
        if (!TextUtils.isEmpty(serviceId)) {
            params.put("sell_service_id", serviceId);
        }
        if (callback == null)
            callback = new ResponseCallback<>(tag, listener);
        callback.execute(ApiClient.getService().shopSeting(params));
    }
}
