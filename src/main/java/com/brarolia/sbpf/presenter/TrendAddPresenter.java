/*
 * Adds the given dynamic items to a class label on the server and reports the outcome through a
 * ResponseCallback.
 */
package com.brarolia.sbpf.presenter;

import com.brarolia.sbpf.api.ApiClient;
import com.brarolia.sbpf.base.UiCallback;

public class TrendAddPresenter {
    String tag;
    UiCallback callback;
    ResponseCallback apiCaller;

    public TrendAddPresenter(String tag, UiCallback callback) {
        this.tag = tag;
        this.callback = callback;
    }

    public void addTrends(String trendIds, String labelId) {
        // The ResponseCallback is made lazily and kept for later additions.
        if (apiCaller == null) {
            apiCaller = new ResponseCallback(tag, callback);
        }
            apiCaller.execute(ApiClient.getService().addDynamicClass(trendIds, labelId));

    }
}
