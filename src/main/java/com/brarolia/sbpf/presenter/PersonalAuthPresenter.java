/*
 * Submits personal authentication images and text fields to the server as one multipart form,
 * reporting the outcome through a fresh ResponseCallback.
 */
package com.brarolia.sbpf.presenter;

import com.brarolia.sbpf.api.ApiClient;
import com.brarolia.sbpf.base.UiCallback;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PersonalAuthPresenter {
    String tag;
    UiCallback callback;
    ResponseCallback apiCaller;

    public PersonalAuthPresenter(String tag, UiCallback callback) {
        this.tag = tag;
        this.callback = callback;
    }

    public void submitAuth(Map<String,File> files, Map<String, String> params) {
        MultipartBody.Builder builder=new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // Each file becomes a PNG part named by its map key, with the filename set to the key plus
        // .png. For example, the key front yields a part named front with the filename front.png.
        if (files != null && files.size() > 0) {
            for (String key:files.keySet()) {
                File file = files.get(key);
                builder.addFormDataPart(key, key+".png",
                        RequestBody.create(MediaType.parse("image/png"), file));
            }
        }
        // Text fields are added after the file parts; a null map adds none.
        if (params != null) {
            for (String key:params.keySet()) {
                builder.addFormDataPart(key,params.get(key));
            }
        }
        MultipartBody requestBody = builder.build();
        // Unlike the sibling presenters, this makes a new ResponseCallback on every submission, so
        // the field holds only the latest one.
        apiCaller = new ResponseCallback(tag, callback);
        apiCaller.execute(ApiClient.getService().personalAuth(requestBody));
    }
}
