/*
 * Loads the guarantee privileges list from the server and hands the result to the UiCallback
 * through a ResponseCallback.
 */
package com.brarolia.sbpf.presenter;

import com.brarolia.sbpf.api.ApiClient;
import com.brarolia.sbpf.base.UiCallback;

public class VipQuanYiPresenter {
    String tag;
    UiCallback callback;
    ResponseCallback apiCaller;

    public VipQuanYiPresenter(String tag, UiCallback callback) {
        this.tag = tag;
        this.callback = callback;
    }

    public void loadData() {
        // The ResponseCallback is built on the first load and then reused.
        if (apiCaller == null) {
            apiCaller = new ResponseCallback(tag, callback);
        }
            apiCaller.execute(ApiClient.getService().getDanBaoAuthorityList());
    }
}
