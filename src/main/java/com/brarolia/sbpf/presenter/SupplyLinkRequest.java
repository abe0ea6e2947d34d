/*
 * Sends one URL string to the service's supplyLink call and hands that call to a ResponseCallback
 * built with this object's tag and listener.
 */
package com.brarolia.sbpf.presenter;

import com.brarolia.sbpf.api.ApiClient;
import com.brarolia.sbpf.base.UiCallback;

public class SupplyLinkRequest {

    UiCallback listener;
    String tag;
    ResponseCallback callback;

    public SupplyLinkRequest(String tag, UiCallback listener) {
        this.tag = tag;
        this.listener = listener;
    }

    public void supplyLink(String url) {
        // Built on first use, then reused.
        if (callback == null)
            callback = new ResponseCallback<>(tag, listener);
        callback.execute(ApiClient.getService().supplyLink( url ));
    }

}
