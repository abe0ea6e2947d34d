/*
 * Lazily builds one ApiService proxy from RetrofitManager's shared Retrofit instance; the
 * double-checked lock on a volatile field ensures that concurrent first callers create only one
 * ApiClient.
 */
package com.brarolia.sbpf.api;

import com.brarolia.sbpf.http.RetrofitManager;

public class ApiClient {

    private static volatile ApiClient instance;
    private final ApiService service;

    ApiClient(){
        service = RetrofitManager.getInstance().getRetrofit().create(ApiService.class);
    }

    static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    public static ApiService getService(){
        return getInstance().service;
    }

}
