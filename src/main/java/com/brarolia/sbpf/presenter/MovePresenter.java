/*
 * Starts a move operation on the server with the given parameters and reports the response through
 * a ResponseCallback.
 */
package com.brarolia.sbpf.presenter;

import com.brarolia.sbpf.api.ApiClient;
import com.brarolia.sbpf.base.UiCallback;

import java.util.Map;

public class MovePresenter {
    String tag;
    UiCallback callback;
    ResponseCallback apiCaller;

    public MovePresenter(String tag, UiCallback callback) {
        this.tag = tag;
        this.callback = callback;
    }

    public void startMove(Map<String,String> params) {
        // The ResponseCallback is created on first use and shared by later calls.
        if (apiCaller == null) {
            apiCaller = new ResponseCallback(tag, callback);
        }
            apiCaller.execute(ApiClient.getService().move(params));

    }
}
