/*
 * Asks the server about a version update, sending the version stored under KEY_VERSION with the
 * constant 2, and reports the answer through a ResponseCallback.
 */
package com.brarolia.sbpf.presenter;

import com.brarolia.sbpf.api.ApiClient;
import com.brarolia.sbpf.base.UiCallback;
import com.brarolia.sbpf.image.SpUtils;

public class UpdateChecker {
    String tag;
    UiCallback callback;
    ResponseCallback apiCaller;

    public UpdateChecker(String tag, UiCallback callback) {
        this.tag = tag;
        this.callback = callback;
    }

    public void request() {
        // The caller is created on the first check and reused afterwards.
        if (apiCaller == null) {
            apiCaller = new ResponseCallback(tag, callback);
        }
        // If KEY_VERSION was never stored, the default given here is sent instead.
        apiCaller.execute(
                ApiClient.getService()
                        .versionUpdate((String) SpUtils.get("KEY_VERSION",""), "2"));
    }
}
