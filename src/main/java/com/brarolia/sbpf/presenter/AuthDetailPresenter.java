/*
 * Requests the authentication details from the server through a ResponseCallback that forwards
 * results to the UiCallback.
 */
package com.brarolia.sbpf.presenter;

import com.brarolia.sbpf.api.ApiClient;
import com.brarolia.sbpf.base.UiCallback;

public class AuthDetailPresenter {
    String tag;
    UiCallback callback;
    ResponseCallback apiCaller;

    public AuthDetailPresenter(String tag, UiCallback callback) {
        this.tag = tag;
        this.callback = callback;
    }

    public void getAuthDetail() {
        // The ResponseCallback is created lazily and then reused with the same tag and callback.
        if (apiCaller == null) {
            apiCaller = new ResponseCallback(tag, callback);
        }
            apiCaller.execute(
                ApiClient.getService().authDetails());

    }
}
