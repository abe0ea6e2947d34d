/*
 * Adapts an RxJava Observer to three callbacks: start, success and failure, each tagged with the
 * caller's string. By default the subscription is disposed after the first success or error, so
 * each request yields one callback. onError maps exceptions to a code and a localized message.
 * Code "-2" is also posted to RxBus as event 4.
 */
package com.brarolia.sbpf.http;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.rxbus.RxBus;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

public abstract class HttpObserver<T> implements Observer<T> {

    /**
     * Set in onSubscribe and cleared by dispose, which is a no-op when the subscription is null or
     * already disposed.
     */
    private Disposable disposable;
    /**
     * When false, onNext leaves the subscription alive so later emissions still reach onSuccess.
     */
    private boolean disposeAfterEvent = true;
    private String tag;

    public HttpObserver(String tag) {
        this.tag = tag;
    }

    //取消请求
    public void dispose() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    public void setDisposeAfterEvent(boolean disposeAfterEvent) {
        this.disposeAfterEvent = disposeAfterEvent;
    }

    @Override
    public final void onNext(T t) {
        onSuccess(tag, t);
        if(disposeAfterEvent){
            dispose();
        }
    }

    @Override
    public final void onError(Throwable e) {
        String message = AMTApplication.getInstance().getString(R.string.getdata_failed);
        // "-100" is kept for every non-API failure except JSON mapping, which uses "0". Only
        // ApiException carries its own code.
        String code = "-100";
        if (e instanceof JsonMappingException) {
            message = AMTApplication.getInstance().getString(R.string.json_failed);
            code = "0";
        } else if (e instanceof ApiException) {
            code = ((ApiException) e).getCode();
            message = e.getMessage();
        } else if (e instanceof HttpException) {
            message = e.getMessage();
        } else if (e instanceof SocketTimeoutException) {
            message = AMTApplication.getInstance().getString(R.string.sockettimeoutexception);
        } else if (e instanceof ConnectException) {
            message = AMTApplication.getInstance().getString(R.string.connectexception);
        } else if (e instanceof RuntimeException) {
            message = AMTApplication.getInstance().getString(R.string.runtimeexception);
        } else if (e instanceof UnknownHostException) { //域名异常处理
            message = AMTApplication.getInstance().getString(R.string.unknownhostexception);
        } else if (e instanceof UnknownServiceException) {
            message = AMTApplication.getInstance().getString(R.string.unknownserviceexception);
        }

        if (!(e instanceof ApiException)) {
            e = new Throwable(message + ":::" + e.getMessage());
        }
        // Only an ApiException can supply "-2", and its message is posted on RxBus with event id 4
        // before onFailure runs.
        if (TextUtils.equals("-2", code)) {
            RxBus.getDefault().post(4, message);
        }
        onFailure(tag, code, message);
        if(disposeAfterEvent){
            dispose();
        }
    }



    @Override
    public final void onComplete() {
        // Completion always disposes, regardless of disposeAfterEvent.
        dispose();
    }

    @Override
    public final void onSubscribe(Disposable d) {
        disposable = d;
        onStart(tag);
    }

    /**
     * 请求开始
     */
    public abstract void onStart(String tag);

    /**
     * 请求成功
     *
     * @param obj 后台返回数据
     */
    public abstract void onSuccess(String tag, T obj);

    /**
     * 请求失败
     */
    public abstract void onFailure(String tag, String code, String msg);
}
