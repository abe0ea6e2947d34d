/*
 * Passes a caller-built parameter map to the service's getUserTrendList call through a
 * ResponseCallback built with this object's tag and listener.
 */
package com.brarolia.sbpf.presenter;

import com.brarolia.sbpf.api.ApiClient;
import com.brarolia.sbpf.base.UiCallback;

import java.util.Map;

public class GetUserTrendListRequest {

    UiCallback listener;
    String tag;
    ResponseCallback callback;

    public GetUserTrendListRequest(String tag, UiCallback listener) {
        this.tag = tag;
        this.listener = listener;
    }

    public void getUserTrendList(Map<String, String> params) {
        // Created only when still null, so all calls on this instance share it.
        if (callback == null)
            callback = new ResponseCallback<>(tag, listener);
        callback.execute(ApiClient.getService().getUserTrendList(params));
    }

}
