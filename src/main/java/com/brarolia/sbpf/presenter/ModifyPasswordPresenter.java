/*
 * Sends the password-change parameters to the server and reports the outcome to the UiCallback via
 * a ResponseCallback.
 */
package com.brarolia.sbpf.presenter;

import com.brarolia.sbpf.api.ApiClient;
import com.brarolia.sbpf.base.UiCallback;

import java.util.Map;

public class ModifyPasswordPresenter {
    String tag;
    UiCallback callback;
    ResponseCallback apiCaller;

    public ModifyPasswordPresenter(String tag, UiCallback callback) {
        this.tag = tag;
        this.callback = callback;
    }

    public void modifyPassword(Map<String,String> params) {
        // The ResponseCallback is made once, on the first request, and reused after that.
        if (apiCaller == null) {
            apiCaller = new ResponseCallback(tag, callback);
        }
            apiCaller.execute(
                ApiClient.getService().modifPassword(params));

    }
}
