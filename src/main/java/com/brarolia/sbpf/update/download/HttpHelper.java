/*
 * Runs OkHttp requests on the calling thread through one shared client, whose read timeout is
 * raised to 30 seconds in a static initializer before any call.
 */
package com.brarolia.sbpf.update.download;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpHelper {
    private static OkHttpClient client = new OkHttpClient();

    static {
        client = client.newBuilder().readTimeout(30, TimeUnit.SECONDS).build();
    }

    public static Response execute(Request request) throws IOException {
        Call call = client.newCall(request);
        return call.execute();
    }

}
