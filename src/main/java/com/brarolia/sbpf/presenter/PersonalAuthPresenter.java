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
        MultipartBody.Builder buildr=new MultipartBody.Builder();
        buildr.setType(MultipartBody.FORM);
        if (files != null && files.size() > 0) {
            for (String key:files.keySet()) {
                File file = files.get(key);
                buildr.addFormDataPart(key, key+".png",
                        RequestBody.create(MediaType.parse("image/png"), file));
            }
        }
        if (params != null) {
            for (String key:params.keySet()) {
                buildr.addFormDataPart(key,params.get(key));
            }
        }
        MultipartBody requestBody = buildr.build();
        apiCaller = new ResponseCallback(tag, callback);
        apiCaller.execute(ApiClient.getService().personalAuth(requestBody));
    }
}
