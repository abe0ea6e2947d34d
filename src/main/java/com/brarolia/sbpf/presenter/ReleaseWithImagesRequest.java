/*
 * Combines image files and text fields into one multipart form and submits it through the
 * service's release call. File parts are added before text parts, and the ResponseCallback is
 * built on the first call with the constructor's tag and listener.
 */
package com.brarolia.sbpf.presenter;

import com.brarolia.sbpf.api.ApiClient;
import com.brarolia.sbpf.base.UiCallback;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ReleaseWithImagesRequest {

    UiCallback listener;
    String tag;
    ResponseCallback callback;

    public ReleaseWithImagesRequest(String tag, UiCallback listener) {
        this.tag = tag;
        this.listener = listener;
    }

    public void releaseWithImages(Map<String, File> files, Map<String, String> body) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // A null or empty file map adds no images. Each key names both the form field and the
        // file, so key img0 is sent as img0.png with type image/png.
        if (files != null && files.size() > 0) {
            Iterator<String> iterator = files.keySet().iterator();
            while (iterator.hasNext()) {
                String name = iterator.next();
                File image = files.get(name);
                builder.addFormDataPart(name, name + ".png", RequestBody.create(MediaType.parse("image/png"), image));
            }
        }
        // Every text entry becomes one form part in map iteration order; a null map skips this
        // step.
        if (body != null) {
            Iterator<String> iterator = body.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                builder.addFormDataPart(key, body.get(key));
            }
        }
        MultipartBody requestBody = builder.build();
        // Reused for every later call on this instance.
        if (callback == null)
            callback = new ResponseCallback<>(tag, listener);
        callback.execute(ApiClient.getService().release(requestBody));
    }
}
