package com.brarolia.sbpf.rxbus;

/**
 * 事件处理方法在哪个线程上被调用
 */
public enum EventThread {
    /**
     * 主线程（BaseBus.config 配置的 Scheduler，未配置时为 Android 主线程）
     */
    MAIN
}
