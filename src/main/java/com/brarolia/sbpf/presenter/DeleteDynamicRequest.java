/*
 * Sends a single dynamic id to the service's deleteDynamic call and hands that call to a
 * ResponseCallback built with this object's tag and listener.
 */
package com.brarolia.sbpf.presenter;

import com.brarolia.sbpf.api.ApiClient;
import com.brarolia.sbpf.base.UiCallback;

public class DeleteDynamicRequest {

    UiCallback listener;
    String tag;
    ResponseCallback callback;

    public DeleteDynamicRequest(String tag, UiCallback listener) {
        this.tag = tag;
        this.listener = listener;
    }

    public void deleteDynamic(String dynamicId) {
        // Built on first use and kept for every later call on this instance.
        if (callback == null)
            callback = new ResponseCallback<>(tag, listener);
        callback.execute(ApiClient.getService().deleteDynamic( dynamicId ));
    }
}
