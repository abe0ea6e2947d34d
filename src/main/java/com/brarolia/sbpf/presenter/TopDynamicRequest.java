/*
 * Sends a single dynamic id to the service's dynamicTop call and hands that call to a
 * ResponseCallback built with this object's tag and listener.
 */
package com.brarolia.sbpf.presenter;

import com.brarolia.sbpf.api.ApiClient;
import com.brarolia.sbpf.base.UiCallback;

public class TopDynamicRequest {

    UiCallback listener;
    String tag;
    ResponseCallback callback;

    public TopDynamicRequest(String tag, UiCallback listener) {
        this.tag = tag;
        this.listener = listener;
    }

    public void topDynamic(String dynamicId) {
        // Built on first use, then reused.
        if (callback == null)
            callback = new ResponseCallback<>(tag, listener);
        callback.execute(ApiClient.getService().dynamicTop( dynamicId ));
    }
}
