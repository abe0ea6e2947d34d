/*
 * Gives every presenter the same handling for an RxJava Observable of HttpResponse. The response
 * is mapped by ResponseDataFunction, composed with ResponseTransformer, and delivered to an
 * HttpObserver that forwards start, success and failure to a UiCallback. showProgress controls the
 * toast on start and the hint on finish, while postEvent and showConfirmDialog always fire.
 * execute subscribes only when isProxySet reports no HTTP proxy, and cancel disposes the current
 * subscriber.
 */
package com.brarolia.sbpf.presenter;

import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;

import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.base.UiCallback;
import com.brarolia.sbpf.bean.HttpResponse;
import com.brarolia.sbpf.http.HttpObserver;
import com.brarolia.sbpf.http.ResponseDataFunction;
import com.brarolia.sbpf.http.ResponseTransformer;

import io.reactivex.Observable;

public class ResponseCallback<T> {
    /**
     * This holds only the observer from the latest execute call, and cancel disposes that one.
     */
    HttpObserver<T> subscriber;
    ResponseDataFunction<T> mapper;
    ResponseTransformer<T> transformer;
    String tag;
    /**
     * Defaults to true. When false, start and finish feedback is suppressed but results and errors
     * are still delivered.
     */
    boolean showProgress = true;
    UiCallback callback;

    public ResponseCallback(String tag, UiCallback callback) {
        this.tag = tag;
        this.callback = callback;
        mapper = new ResponseDataFunction<>();
        transformer = new ResponseTransformer<>();
    }

    private boolean isProxySet() {
        String host;
        int port;
        // ICE_CREAM_SANDWICH is API 14. From that level on, settings come from the http.proxyHost
        // and http.proxyPort system properties; below it they come from the Proxy helpers.
        boolean useSystemDefault = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        if (useSystemDefault) {
            host = System.getProperty("http.proxyHost");
            String p = System.getProperty("http.proxyPort");
            // An absent port property becomes -1, and a non-numeric one makes parseInt throw
            // NumberFormatException.
            port = Integer.parseInt(p != null ? p : "-1");
        } else {
            host = Proxy.getHost(AMTApplication.getInstance());
            port = Proxy.getPort(AMTApplication.getInstance());
        }
        // A proxy counts as set only if a host is present and the port is not -1. For example, a
        // host with no port property gives false.
        return !(TextUtils.isEmpty(host) || port == -1);
    }

    public void execute(Observable<HttpResponse<T>> observable) {
        subscriber = new HttpObserver<T>(tag) {

            @Override
            public void onFailure(String tag, String code, String msg) {
                // When progress feedback is on, both failure and success call showHint, pairing
                // with the showToast from onStart.
                if (showProgress) {
                    callback.showHint(tag);
                }
                callback.showConfirmDialog(tag, code, msg);
            }

            @Override
            public void onStart(String tag) {
                if (showProgress) {
                    callback.showToast(tag);
                }
            }

            @Override
            public void onSuccess(String tag, T data) {
                if (showProgress) {
                    callback.showHint(tag);
                }
                callback.postEvent(tag, data);
            }
        };

        // Requests are only sent when no HTTP proxy is configured
        if (!isProxySet()) {
            // Mapping comes before compose, so the transformer works on the unwrapped data. If a
            // proxy is set, nothing subscribes and no callback method fires.
            observable.map(mapper).compose(transformer).subscribe(subscriber);
        }
    }

    public void cancel() {
        if (subscriber != null) {
            subscriber.dispose();
            // Clearing the field makes a repeated cancel a no-op.
            subscriber = null;
        }
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }
}
