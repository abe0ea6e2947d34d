/*
 * Sends one link id to the service's delLink call and hands that call to a ResponseCallback built
 * with this object's tag and listener.
 */
package com.brarolia.sbpf.presenter;

import com.brarolia.sbpf.api.ApiClient;
import com.brarolia.sbpf.base.UiCallback;

public class DeleteLinkRequest {

    UiCallback listener;
    String tag;
    ResponseCallback callback;

    public DeleteLinkRequest(String tag, UiCallback listener) {
        this.tag = tag;
        this.listener = listener;
    }

    public void deleteLink(String linkId) {
        // Built on first use, then reused by later calls.
        if (callback == null)
            callback = new ResponseCallback<>(tag, listener);
        callback.execute(ApiClient.getService().delLink(linkId));
    }
}
