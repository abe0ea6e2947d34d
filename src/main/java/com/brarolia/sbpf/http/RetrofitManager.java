/*
 * Lazily built singleton holding one Retrofit instance, wired with a base address from a system
 * property, the shared HTTP client, Jackson conversion, and RxJava2 calls subscribed on the io
 * scheduler.
 */
package com.brarolia.sbpf.http;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;

/**
 * Retrofit管理类
 */
public class RetrofitManager {
    /**
     * 接口地址的设置: 系统属性 sbpf.api.baseUrl, 没有时用默认地址
     */
    public static final String BASE_URL_PROPERTY = "sbpf.api.baseUrl";
    private static final String DEFAULT_BASE_URL = "https://app.example/api/";

    /**
     * volatile, so the double-checked lock in getInstance publishes a fully built object to other
     * threads.
     */
    private static volatile RetrofitManager instance;

    private final Retrofit retrofit;

    private RetrofitManager() {
        // The property is read only once, at the first getInstance; changing it later has no
        // effect on the built instance.
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL))
                .client(HttpClient.getInstance().getClient())
                .addConverterFactory(JacksonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
    }

    public static RetrofitManager getInstance() {
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                if (instance == null) {
                    instance = new RetrofitManager();
                }
            }
        }
        return instance;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
