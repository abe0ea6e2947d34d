/*
 * Sends one string of dynamic ids to the service's dynamicBatchUpperDown call and hands that call
 * to a ResponseCallback built with this object's tag and listener.
 */
package com.brarolia.sbpf.presenter;

import com.brarolia.sbpf.api.ApiClient;
import com.brarolia.sbpf.base.UiCallback;

public class BatchUpperDownDynamicRequest {

    UiCallback listener;
    String tag;
    ResponseCallback callback;

    public BatchUpperDownDynamicRequest(String tag, UiCallback listener) {
        this.tag = tag;
        this.listener = listener;
    }

    public void batchUpperDownDynamic(String dynamicIds) {
        // Created only while still null, so repeated calls share one callback.
        if (callback == null)
            callback = new ResponseCallback<>(tag, listener);
        callback.execute(ApiClient.getService().dynamicBatchUpperDown( dynamicIds ));
    }
}
