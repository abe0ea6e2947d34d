/*
 * Builds one shared OkHttpClient that signs every request and caches responses on disk, created
 * lazily through a double-checked getInstance. The first application interceptor adds user, token,
 * platform, version, channel and signature headers. The offline interceptor then runs, and the
 * network interceptor runs last, so the signing headers are already set before any cache lookup or
 * network call. The network interceptor marks responses stale at once with max-age=0. When the
 * device is offline, requests ask OkHttp for cached copies that are at most 60 seconds stale.
 */
package com.brarolia.sbpf.http;

import android.text.TextUtils;

import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.bean.UserInfo;
import com.brarolia.sbpf.image.ChannelUtils;
import com.brarolia.sbpf.image.CryptoUtils;
import com.brarolia.sbpf.image.DateUtils;
import com.brarolia.sbpf.image.NetworkUtils;
import com.brarolia.sbpf.image.SpUtils;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttpClient管理类
 */
public class HttpClient {
    private static final int CONNECT_TIMEOUT_SECONDS = 10;
    private static final int READ_TIMEOUT_SECONDS = 10;

    /**
     * volatile makes the fully built instance visible to other threads before they can see a
     * non-null reference.
     */
    private static volatile HttpClient instance;

    private OkHttpClient client;

    /**
     * 构造方法私有
     */
    private HttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // A missing user, or one with an empty id, is sent as uid "0" with an empty token.
                UserInfo userInfo = AMTApplication.getUserInfo();
                Request request = chain.request();

                String time = Integer.toString(DateUtils.getTimestamp());
                String token = "";
                String version = (String) SpUtils.get("KEY_VERSION", "");
                String uid = "0";
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserId())) {
                    uid = userInfo.getUserId();
                    token = (String) SpUtils.get("KEY_TOKEN", "");
                }
                String plat = "android";
                // The signature input is the plain concatenation uid+time+token+plat+version. For
                // example, uid "0", time "1234", token "", platform "android" and version "2.0"
                // give "01234android2.0".
                String msg = uid + time + token + plat + version;
                String total = CryptoUtils.encrypt(msg, /*密钥*/"YOUR_SIGN_KEY", "YOUR_SIGN_IV");
                return chain.proceed(request.newBuilder()
                        .addHeader("http-user-id", uid)   //用户id
                        .addHeader("http-random", time)
                        .addHeader("http-token", token)   //登录Token
                        .addHeader("http-platform", plat)    //平台信息
                        .addHeader("http-version", version)   //版本号
                        .addHeader("http-total", total)    //加密签名
                        .addHeader("http-channel", ChannelUtils.getChannelName()) //渠道
                        .build());
            }
        });

        File cacheFile = new File(AMTApplication.getInstance().getCacheDir(), "okhttpCache");
        int cacheSize = 10 * 1024 * 1024; // 10 MiB
        Cache cache = new Cache(cacheFile, cacheSize);

        // The two interceptor fields are instance initializers, so they are already assigned when
        // this constructor body runs.
        client = builder
                .retryOnConnectionFailure(true)
                .proxy(Proxy.NO_PROXY)
                .addNetworkInterceptor(networkCacheInterceptor)
                .addInterceptor(offlineCacheInterceptor)
                .cache(cache)         //设置缓存
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();

    }

    /**
     * 获取HttpClient的实例
     */
    public static HttpClient getInstance() {
        // The unsynchronized first check skips the lock once the instance exists, and the second
        // check stops two racing threads from both constructing one.
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    final Interceptor networkCacheInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // 有网络时设置缓存超时时间为0
            int maxAge = 0;
            // Rewrites the response's Cache-Control before OkHttp stores it, so online requests
            // revalidate instead of using a cached copy.
            return chain.proceed(chain.request())
                    .newBuilder()
                    .header("Cache-Control", "public, max-age=" + maxAge)
                    .removeHeader("Pragma")//清除Pragma头
                    .build();
        }
    };

    // 无网络时只读取缓存,max-stale为60秒
    final Interceptor offlineCacheInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            // Online requests pass through unchanged. Offline ones become cache-only, and OkHttp
            // answers with a 504 when no cached copy within 60 seconds of staleness exists.
            if (!NetworkUtils.isConnected(AMTApplication.getInstance())) {
                // 没有网络
                request = request.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + 60)
                        .build();
            }
            return chain.proceed(request);
        }
    };

}
