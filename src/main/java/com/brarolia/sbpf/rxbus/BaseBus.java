/*
 * Holds static configuration for RxBus. scheduler() is read when register builds each
 * subscription, while errorHandler() is read on every failing handler call. Because of this, a
 * later config changes the delivery thread only for registrations made after it, but changes error
 * handling at once.
 */
package com.brarolia.sbpf.rxbus;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 事件总线的配置：EventThread.MAIN 对应的 Scheduler，以及事件处理方法抛出异常时的处理
 */
public class BaseBus {

    private static Scheduler mainScheduler;
    private static Consumer<Throwable> errorHandler;

    /**
     * @param mainScheduler EventThread.MAIN 的 Scheduler，null 则为 Android 主线程
     * @param errorHandler  事件处理方法抛出的异常交给它，null 则照常抛出
     */
    public static void config(Scheduler mainScheduler, Consumer<Throwable> errorHandler) {
        BaseBus.mainScheduler = mainScheduler;
        BaseBus.errorHandler = errorHandler;
    }

    static Scheduler scheduler(EventThread thread) {
        return mainScheduler != null ? mainScheduler : AndroidSchedulers.mainThread();
    }

    static Consumer<Throwable> errorHandler() {
        return errorHandler;
    }
}
