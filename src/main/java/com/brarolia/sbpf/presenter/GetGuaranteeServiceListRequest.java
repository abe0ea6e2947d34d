/*
 * Calls the service's getGuaranteeServiceList, which takes no arguments, through a
 * ResponseCallback built with this object's tag and listener.
 */
package com.brarolia.sbpf.presenter;

import com.brarolia.sbpf.api.ApiClient;
import com.brarolia.sbpf.base.UiCallback;

public class GetGuaranteeServiceListRequest {

    UiCallback listener;
    String tag;
    ResponseCallback callback;

    public GetGuaranteeServiceListRequest(String tag, UiCallback listener) {
        this.tag = tag;
        this.listener = listener;
    }

    public void request() {
        // Built on first use and kept for later calls.
        if (callback == null)
            callback = new ResponseCallback<>(tag, listener);
        callback.execute(ApiClient.getService().getGuaranteeServiceList());
    }
}
