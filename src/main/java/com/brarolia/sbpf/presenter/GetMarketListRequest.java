/*
 * Fetches the market list in one page by passing fixed paging parameters to the service's
 * getMarketList call through a lazily created ResponseCallback.
 */
package com.brarolia.sbpf.presenter;

import com.brarolia.sbpf.api.ApiClient;
import com.brarolia.sbpf.base.UiCallback;

import java.util.HashMap;
import java.util.Map;

public class GetMarketListRequest {

    UiCallback listener;
    String tag;
    ResponseCallback callback;
    Map<String, String> params = new HashMap<>();

    public GetMarketListRequest(String tag, UiCallback listener) {
        this.tag = tag;
        this.listener = listener;
    }

    public void getMarketList() {
        params.put("page", "1");
        // Page 1 with limit Integer.MAX_VALUE, sent as the string 2147483647, asks for every entry
        // on a single page. The same values are written on each call.
        params.put("limit", String.valueOf(Integer.MAX_VALUE));
        if ( callback == null)
            callback = new ResponseCallback<>(tag, listener);
        callback.execute(ApiClient.getService().getMarketList(params));
    }

}
