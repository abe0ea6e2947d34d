/*
 * Removes a dynamic item from a class label on the server and forwards the result to the
 * UiCallback through a ResponseCallback.
 */
package com.brarolia.sbpf.presenter;

import com.brarolia.sbpf.api.ApiClient;
import com.brarolia.sbpf.base.UiCallback;

public class TrendDeletePresenter {
    String tag;
    UiCallback callback;
    ResponseCallback apiCaller;


    public TrendDeletePresenter(String tag, UiCallback callback) {
        this.tag = tag;
        this.callback = callback;
    }

    public void deleteTrend(String trendId, String labelId) {
        // The ResponseCallback is created on the first delete and reused for every later delete.
        if (apiCaller == null) {
            apiCaller = new ResponseCallback(tag, callback);
        }
            apiCaller.execute(
                ApiClient.getService().delDynamicClass(trendId,labelId));

    }
}
