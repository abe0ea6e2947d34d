/*
 * Sends one string of dynamic ids to the service's dynamicBatchDel call and hands that call to a
 * ResponseCallback built with this object's tag and listener.
 */
package com.brarolia.sbpf.presenter;

import com.brarolia.sbpf.api.ApiClient;
import com.brarolia.sbpf.base.UiCallback;

public class BatchDeleteDynamicRequest {

    UiCallback listener;
    String tag;
    ResponseCallback callback;

    public BatchDeleteDynamicRequest(String tag, UiCallback listener) {
        this.tag = tag;
        this.listener = listener;
    }

    public void batchDeleteDynamic(String dynamicIds) {
        // Built only on the first call; later calls on this instance reuse the same callback.
        if (callback == null)
            callback = new ResponseCallback<>(tag, listener);
        callback.execute(ApiClient.getService().dynamicBatchDel( dynamicIds ));
    }
}
