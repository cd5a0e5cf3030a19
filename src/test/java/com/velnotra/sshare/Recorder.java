package com.velnotra.sshare;

import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A listener of the test: records every call made on an interface, answers calls that return a
 * value with the given answer and runs the action set for a method.
 */
public class Recorder {

    /**
     * Every recorded call in order as {method name, arguments}, shared by all proxies of this
     * recorder.
     */
    private final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();

    /**
     * Keyed by method name; an action runs on the calling thread before the call returns.
     */
    public final Map<String, Runnable> actions = new ConcurrentHashMap<>();

    public <T> T of(Class<T> type, Object answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                // Object methods are answered here and not recorded, so proxies work in sets, maps
                // and logs.
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return type.getSimpleName();
                default:
                    // A call without arguments is stored with an empty array, never null.
                    calls.add(new Object[]{method.getName(), args == null ? new Object[0] : args});
                    Runnable action = actions.get(method.getName());
                    if (action != null) {
                        action.run();
                    }
                    // Every non-void method returns the same answer, which must fit its return
                    // type.
                    return method.getReturnType() == void.class ? null : answer;
            }
        }));
    }

    /**
     * The arguments of the next call of method, skipping other calls; fails after 10 s.
     */
    public Object[] next(String method) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        Object[] call;
        // One deadline for the whole search; calls of other methods are consumed and lost.
        while ((call = calls.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (call[0].equals(method)) {
                return (Object[]) call[1];
            }
        }
        fail("no call of " + method);
        return null;
    }
}
