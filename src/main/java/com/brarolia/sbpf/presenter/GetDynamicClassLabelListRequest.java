/*
 * Requests the dynamic class label list for one user id, sent as the user_id entry of a parameter
 * map, through the service's getDynamicClassLabelList call and a lazily created ResponseCallback.
 */
package com.brarolia.sbpf.presenter;

import com.brarolia.sbpf.api.ApiClient;
import com.brarolia.sbpf.base.UiCallback;

import java.util.HashMap;
import java.util.Map;

public class GetDynamicClassLabelListRequest {

    UiCallback listener;
    String tag;
    ResponseCallback callback;
    Map<String, String> params = new HashMap<>();

    public GetDynamicClassLabelListRequest(String tag, UiCallback listener) {
        this.tag = tag;
        this.listener = listener;
    }

    public void getDynamicClassLabelList(String userId) {
        // The same map is reused across calls; user_id is the only key this class writes, so each
        // call replaces the previous value.
        params.put("user_id", userId);
        if ( callback == null)
            callback = new ResponseCallback<>(tag, listener);
        callback.execute(ApiClient.getService().getDynamicClassLabelList(params));
    }

}
