/*
 * Sends a shop id, together with the stored main user id, to the service's delShopAccount call
 * through a ResponseCallback built with this object's tag and listener.
 */
package com.brarolia.sbpf.presenter;

import com.brarolia.sbpf.api.ApiClient;
import com.brarolia.sbpf.base.UiCallback;
import com.brarolia.sbpf.image.SpUtils;

public class DeleteShopAccountRequest {

    UiCallback listener;
    String tag;
    ResponseCallback callback;

    public DeleteShopAccountRequest(String tag, UiCallback listener) {
        this.tag = tag;
        this.listener = listener;
    }

    public void deleteShopAccount(String shopId) {
        if (callback == null)
            callback = new ResponseCallback<>(tag, listener);
        // Read from SpUtils on every call, not in the constructor, so the request carries the user
        // id stored when it is sent.
        String userId = (String) SpUtils.get("KEY_MAIN_USER_ID","");
        callback.execute(ApiClient.getService().delShopAccount(userId, shopId ));
    }
}
