/*
 * A process-wide event bus. post pushes a code/value Event into one serialized PublishSubject.
 * register adds a filtered subscription for each annotated one-argument method of the subscriber's
 * class and keeps them per subscriber, so unregister can dispose of them together. Events posted
 * before register or after unregister are never delivered, because a PublishSubject keeps no
 * history.
 */
package com.brarolia.sbpf.rxbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * 事件总线：post(code, value) 交给已注册对象中 @RxSubscribe(code) 相同、参数类型能接收 value 的方法
 */
public class RxBus extends BaseBus {

    private static volatile RxBus defaultBus;

    /**
     * toSerialized lets post be called from any thread, such as AliPayHelper's worker thread,
     * while observers still receive one event at a time.
     */
    private final Subject<Event> bus = PublishSubject.<Event>create().toSerialized();
    /**
     * Keyed by the subscriber object itself and touched only inside the synchronized register and
     * unregister.
     */
    private final Map<Object, CompositeDisposable> subscriptions = new HashMap<>();

    /**
     * Double-checked locking; volatile makes the fully built instance visible to other threads.
     */
    public static RxBus getDefault() {
        if (defaultBus == null) {
            synchronized (RxBus.class) {
                if (defaultBus == null) {
                    defaultBus = new RxBus();
                }
            }
        }
        return defaultBus;
    }

    public void post(int code, Object value) {
        bus.onNext(new Event(code, value));
    }

    public synchronized void register(final Object subscriber) {
        // A second register of the same object is ignored, so no method receives an event twice.
        if (subscriptions.containsKey(subscriber)) {
            return;
        }
        CompositeDisposable disposables = new CompositeDisposable();
        // getDeclaredMethods sees only methods declared in the subscriber's own class, not
        // inherited ones; private ones are opened by setAccessible below.
        for (final Method method : subscriber.getClass().getDeclaredMethods()) {
            final RxSubscribe subscribe = method.getAnnotation(RxSubscribe.class);
            if (subscribe == null || method.getParameterTypes().length != 1) {
                continue;
            }
            method.setAccessible(true);
            final Class<?> rawType = method.getParameterTypes()[0];
            final Class<?> parameterType = wrap(rawType);
            disposables.add(bus.filter(new Predicate<Event>() {
                @Override
                public boolean test(Event event) {
                    // Matches the code first, then the type: null reaches any reference parameter
                    // but no primitive one, and boxed values match through wrap, so post(5, 3)
                    // reaches a code-5 method taking int, Integer or Object.
                    return event.code == subscribe.code()
                            && (event.value == null ? !rawType.isPrimitive() : parameterType.isInstance(event.value));
                }
            }).observeOn(scheduler(subscribe.observeOnThread())).subscribe(new Consumer<Event>() {
                @Override
                public void accept(Event event) throws Exception {
                    invoke(method, subscriber, event.value);
                }
            }));
        }
        subscriptions.put(subscriber, disposables);
    }

    public synchronized void unregister(Object subscriber) {
        CompositeDisposable disposables = subscriptions.remove(subscriber);
        if (disposables != null) {
            disposables.dispose();
        }
    }

    private static void invoke(Method method, Object subscriber, Object value) throws Exception {
        try {
            method.invoke(subscriber, value);
        } catch (InvocationTargetException e) {
            Consumer<Throwable> handler = errorHandler();
            if (handler == null) {
                // With no handler set, the handler's own exception is rethrown unchecked out of
                // the stream's consumer; reflection errors other than InvocationTargetException
                // are not caught here.
                throw new RuntimeException(e.getCause());
            }
            handler.accept(e.getCause());
        }
    }

    /**
     * Boxes a primitive parameter type so that isInstance can test a boxed event value; after
     * seven checks, char is the only primitive left, so it maps to Character.
     */
    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }

    private static final class Event {
        final int code;
        final Object value;

        Event(int code, Object value) {
            this.code = code;
            this.value = value;
        }
    }
}
