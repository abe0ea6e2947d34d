/*
 * Uploads a user head image as a multipart form to the service's modifUserHeadImg call through a
 * ResponseCallback that is created on the first call and carries this object's tag and listener.
 */
package com.brarolia.sbpf.presenter;

import com.brarolia.sbpf.api.ApiClient;
import com.brarolia.sbpf.base.UiCallback;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ModifyUserHeadImageRequest {

    UiCallback listener;
    String tag;
    ResponseCallback callback;

    public ModifyUserHeadImageRequest(String tag, UiCallback listener) {
        this.tag = tag;
        this.listener = listener;
    }

    public void modifyUserHeadImage(File img) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // The file is attached only if it is non-null and exists. It is sent under field headimg
        // as headimg.png with type image/png, whatever its original name.
        if (img != null && img.exists()) {
            builder.addFormDataPart("headimg", "headimg.png", RequestBody.create(MediaType.parse("image/png"), img));
        }
        MultipartBody requestBody = builder.build();
        if (callback == null)
            callback = new ResponseCallback<>(tag, listener);
        callback.execute(ApiClient.getService().modifUserHeadImg(requestBody));
    }

}
