/*
 * Sends one string of label ids to the service's dynamicClassLabelSort call through a
 * ResponseCallback built with this object's tag and listener.
 */
package com.brarolia.sbpf.presenter;

import com.brarolia.sbpf.api.ApiClient;
import com.brarolia.sbpf.base.UiCallback;

public class SortDynamicClassLabelRequest {

    UiCallback listener;
    String tag;
    ResponseCallback callback;

    public SortDynamicClassLabelRequest(String tag, UiCallback listener) {
        this.tag = tag;
        this.listener = listener;
    }

    public void sortDynamicClassLabel(String labelIds) {
        // Created only while null, so all calls on this instance share one callback.
        if (callback == null)
            callback = new ResponseCallback<>(tag, listener);
        callback.execute(ApiClient.getService().dynamicClassLabelSort( labelIds ));
    }

}
