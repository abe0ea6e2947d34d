/*
 * Calls the service's getMerchantReleaseOrRefreshNumber, which takes no arguments, through a
 * ResponseCallback built with this object's tag and listener.
 */
package com.brarolia.sbpf.presenter;

import com.brarolia.sbpf.api.ApiClient;
import com.brarolia.sbpf.base.UiCallback;

public class GetMerchantReleaseNumberRequest {

    UiCallback listener;
    String tag;
    ResponseCallback callback;

    public GetMerchantReleaseNumberRequest(String tag, UiCallback listener) {
        this.tag = tag;
        this.listener = listener;
    }

    public void getMerchantReleaseNumber() {
        // Built on first use, then reused by later calls.
        if (callback == null)
            callback = new ResponseCallback<>(tag, listener);
        callback.execute(ApiClient.getService().getMerchantReleaseOrRefreshNumber());
    }
}
