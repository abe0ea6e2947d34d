/*
 * Used through compose, it moves only downstream delivery to the Android main thread and leaves
 * the upstream's subscription thread unchanged.
 */
package com.brarolia.sbpf.http;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 结果切回主线程 (网络请求已由 RetrofitManager 的 CallAdapter 放在 io 线程)
 */
public class ResponseTransformer<T> implements ObservableTransformer<T, T> {

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.observeOn(AndroidSchedulers.mainThread());
    }
}
