/*
 * Asks for a code for a phone number and type by passing both in a parameter map to the service's
 * getCode call through a lazily created ResponseCallback.
 */
package com.brarolia.sbpf.presenter;

import com.brarolia.sbpf.api.ApiClient;
import com.brarolia.sbpf.base.UiCallback;

import java.util.HashMap;
import java.util.Map;

public class GetCodeRequest {

    UiCallback listener;
    String tag;
    ResponseCallback callback;
    /**
     * Lives as long as the instance; each call overwrites the phone and type keys, so the map
     * holds the values from the latest call.
     */
    Map<String, String> params = new HashMap<>();

    public GetCodeRequest(String tag, UiCallback listener) {
        this.tag = tag;
        this.listener = listener;
    }

    public void getCode(String phone, String type) {
        params.put("phone", phone);
        params.put("type", type);
        if ( callback == null)
            callback = new ResponseCallback<>(tag, listener);
        callback.execute(ApiClient.getService().getCode(params));

    }

}
