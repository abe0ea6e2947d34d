package com.brarolia.sbpf.rxbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记一个接收事件的方法：RxBus.getDefault().register(obj) 之后，
 * post(code, value) 会在 observeOnThread 指定的线程上以 value 调用它（方法只有一个参数，且能接收 value 的类型）
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RxSubscribe {
    int code();

    /**
     * Has no default, so every handler must name its thread.
     */
    EventThread observeOnThread();
}
