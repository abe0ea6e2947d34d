/*
 * Requests one user's details by passing the id as user_id to the service's getUserDetail call,
 * with the caller choosing whether the callback shows progress.
 */
package com.brarolia.sbpf.presenter;

import com.brarolia.sbpf.api.ApiClient;
import com.brarolia.sbpf.base.UiCallback;

import java.util.HashMap;
import java.util.Map;

public class GetUserDetailRequest {

    UiCallback listener;
    String tag;
    ResponseCallback callback;
    Map<String, String> params = new HashMap<>();

    public GetUserDetailRequest(String tag, UiCallback listener) {
        this.tag = tag;
        this.listener = listener;
    }

    public void getUserDetail(boolean isStartProgress, String userId) {
        params.put("user_id", userId);
        // Unlike the lazily built callbacks in the other requests, a fresh one is made on every
        // call, so each request gets its own progress setting.
        callback = new ResponseCallback<>(tag, listener);
        callback.setShowProgress(isStartProgress);
        callback.execute(ApiClient.getService().getUserDetail(params));
    }

}
