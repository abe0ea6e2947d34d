/*
 * Sends a single dynamic id to the service's dynamicDetails call and hands that call to a
 * ResponseCallback built with this object's tag and listener.
 */
package com.brarolia.sbpf.presenter;

import com.brarolia.sbpf.api.ApiClient;
import com.brarolia.sbpf.base.UiCallback;

public class GetDynamicDetailsRequest {

    UiCallback listener;
    String tag;
    ResponseCallback callback;

    public GetDynamicDetailsRequest(String tag, UiCallback listener) {
        this.tag = tag;
        this.listener = listener;
    }

    public void getDynamicDetails(String dynamicId) {
        // Built on first use, then reused.
        if (callback == null)
            callback = new ResponseCallback<>(tag, listener);
        callback.execute(ApiClient.getService().dynamicDetails( dynamicId ));
    }
}
