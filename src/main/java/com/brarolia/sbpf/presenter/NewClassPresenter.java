/*
 * Uploads a PNG image together with text fields as a multipart form to create a dynamic class
 * label, sending it through a reused ResponseCallback.
 */
package com.brarolia.sbpf.presenter;

import com.brarolia.sbpf.api.ApiClient;
import com.brarolia.sbpf.base.UiCallback;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class NewClassPresenter {
    String tag;
    UiCallback callback;
    ResponseCallback apiCaller;

    public NewClassPresenter(String tag, UiCallback callback) {
        this.tag = tag;
        this.callback = callback;
    }

    public void addClass(File file, Map<String, String> params) {
        MultipartBody.Builder builder=new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // The file always goes under the part name image with the fixed filename image.png,
        // whatever its real name.
        builder.addFormDataPart("image", "image.png",
                RequestBody.create(MediaType.parse("image/png"), file));
        // A null params map sends only the image part.
        if (params != null) {
            for (String key:params.keySet()) {
                builder.addFormDataPart(key,params.get(key));
            }
        }
        MultipartBody requestBody = builder.build();

        // The callback is created lazily and reused across uploads.
        if (apiCaller == null) {
            apiCaller = new ResponseCallback(tag, callback);
        }
            apiCaller.execute(
                ApiClient.getService().setingDynamicClassLabel(requestBody));

    }
}
