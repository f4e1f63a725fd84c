/*
 * Keeps, for each event name, a copy-on-write list of subscriptions and calls each one when that
 * name is emitted. on() adds a lasting subscription. once() adds one that is removed by whichever
 * comes first, its first emit or an optional timeout run on a shared daemon timer. remove()
 * settles that race, because only one caller can take a given subscription out of its list. Emits
 * run callbacks either on the calling thread, logging their errors, or as coroutines on a lazily
 * created single-thread scope owned by this emitter; the mode fixed at construction is the
 * default, and each emit may override it.
 */
package com.ixleto.iot.appsdk.libcommon.dispatch;

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.ExecutorsKt;
import kotlinx.coroutines.SupervisorKt;

/**
 * 事件分发器：按事件名订阅、取消订阅与发送。
 * OriginThread 在发送线程上同步回调；SameChildThread 把回调按发送顺序交给本分发器自己的一个子线程。
 */
public class EventEmitter {
    private static final String TAG = "EventEmitter";

    /** Shared timer for the timeouts of once() subscriptions. */
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "EventEmitter-timeout");
        // A daemon thread, so a pending timeout never keeps the process alive.
        t.setDaemon(true);
        return t;
    });

    public enum EmitInThreadModeEnum {
        OriginThread,
        SameChildThread
    }

    /**
     * Receives the emit arguments exactly as passed, with no copying or type checks.
     */
    public interface EventCallback {
        void onEvent(Object... args);
    }

    /**
     * One registration of a callback. A once() registration is dropped on its first event or on
     * its timeout, whichever comes first.
     */
    public static class Subscription {
        public final EventCallback callback;
        /**
         * Marks a once() registration. emit() must win remove() before calling it.
         */
        final boolean once;
        /**
         * Set only by once() after the subscription is already in the list. Volatile, so whichever
         * thread later removes the subscription sees the future and can cancel it.
         */
        volatile ScheduledFuture<?> timeout;

        public Subscription(EventCallback callback) {
            this(callback, false);
        }

        Subscription(EventCallback callback, boolean once) {
            this.callback = callback;
            this.once = once;
        }
    }

    /**
     * Runs when a once() subscription gets no event within timeout ms.
     */
    public abstract static class TimeoutTask implements Runnable {
        /**
         * Delay in milliseconds before the timer runs this task.
         */
        private final long timeout;

        protected TimeoutTask(long timeout) {
            this.timeout = timeout;
        }

        public long getTimeout() {
            return timeout;
        }
    }

    private final EmitInThreadModeEnum threadMode;
    /**
     * Map operations are thread-safe, and the copy-on-write lists let emit iterate a snapshot
     * while callbacks subscribe or unsubscribe.
     */
    private final Map<String, List<Subscription>> events = new ConcurrentHashMap<>();
    /**
     * Null until the first SameChildThread emit. Volatile for the double-checked creation in
     * childScope().
     */
    private volatile CoroutineScope childScope;

    public EventEmitter() {
        // Defaults to calling callbacks on the emitting thread.
        this(EmitInThreadModeEnum.OriginThread);
    }

    public EventEmitter(EmitInThreadModeEnum threadMode) {
        this.threadMode = threadMode;
    }

    /**
     * Registering the same callback twice adds two subscriptions, so it is called twice per emit.
     */
    public void on(String event, EventCallback callback) {
        add(event, new Subscription(callback));
    }

    /**
     * With a null timeoutTask, the subscription waits with no limit until its first event or an
     * off() call.
     */
    public void once(String event, EventCallback callback, TimeoutTask timeoutTask) {
        Subscription subscription = new Subscription(callback, true);
        add(event, subscription);
        if (timeoutTask != null) {
            // The future is stored after add(), so an emit that takes the subscription first finds
            // no timeout to cancel. The timer task then still runs, but its remove() returns false
            // and timeoutTask is skipped.
            subscription.timeout = TIMER.schedule(() -> {
                // Runs timeoutTask only if no emit or off() has removed the subscription already.
                if (remove(event, subscription)) {
                    timeoutTask.run();
                }
            }, timeoutTask.getTimeout(), TimeUnit.MILLISECONDS);
        }
    }

    public void off() {
        // Iterates over a copy of the keys, because off(event) removes entries from the map.
        for (String event : new ArrayList<>(events.keySet())) {
            off(event);
        }
    }

    public void off(String event) {
        // Drops the whole list at once and cancels every pending timeout, so no timeoutTask of
        // this event runs afterwards.
        List<Subscription> list = events.remove(event);
        if (list != null) {
            for (Subscription s : list) {
                cancelTimeout(s);
            }
        }
    }

    /**
     * Matches by reference, not equals(), and removes every registration of that callback,
     * cancelling the timeout of any once() entry.
     */
    public void off(String event, EventCallback callback) {
        List<Subscription> list = events.get(event);
        if (list == null) {
            return;
        }
        for (Subscription s : list) {
            if (s.callback == callback) {
                remove(event, s);
            }
        }
    }

    public boolean has(String event) {
        List<Subscription> list = events.get(event);
        // An event whose list exists but is empty counts as having no subscribers.
        return list != null && !list.isEmpty();
    }

    /**
     * Uses the same reference match as off(event, callback).
     */
    public boolean has(String event, EventCallback callback) {
        List<Subscription> list = events.get(event);
        if (list != null) {
            for (Subscription s : list) {
                if (s.callback == callback) {
                    return true;
                }
            }
        }
        return false;
    }

    public List<String> getAllEventNames() {
        // Returns a copy, so the caller may change it freely and the emitter's map is unaffected.
        return new ArrayList<>(events.keySet());
    }

    public void emit(String event, Object... args) {
        // Uses the mode fixed at construction.
        emit(threadMode, event, args);
    }

    public void emit(EmitInThreadModeEnum mode, String event, Object... args) {
        // An event with no subscribers is ignored silently.
        List<Subscription> list = events.get(event);
        if (list == null) {
            return;
        }
        // Iterates the copy-on-write snapshot taken here, so subscriptions added during this emit
        // are not called in this pass.
        for (Subscription s : list) {
            // A once() subscription fires only for the emitter that removes it first.
            if (s.once && !remove(event, s)) {
                continue;
            }
            // Each subscription becomes its own coroutine on the single-thread scope. This emit
            // returns without waiting, and the work runs in launch order on that one thread.
            if (mode == EmitInThreadModeEnum.SameChildThread) {
                BuildersKt.launch(childScope(), kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                        CoroutineStart.DEFAULT, EmitTaskKt.emitTask(s, args));
            } else {
                // Catching per callback keeps one failing subscriber from stopping the ones after
                // it.
                try {
                    s.callback.onEvent(args);
                } catch (Throwable e) {
                    IoTLogger.e(TAG, "emit " + event, e);
                }
            }
        }
    }

    private List<Subscription> subscriptions(String event) {
        return events.computeIfAbsent(event, k -> new CopyOnWriteArrayList<>());
    }

    /**
     * compute is atomic for each key, so concurrent adds to a new event cannot lose entries and do
     * not interleave with the empty-list cleanup in remove().
     */
    private void add(String event, Subscription subscription) {
        events.compute(event, (k, v) -> {
            List<Subscription> list = v != null ? v : new CopyOnWriteArrayList<>();
            list.add(subscription);
            return list;
        });
    }

    /**
     * Returns true only to the caller whose list.remove succeeded. That single winner is what
     * makes once() fire at most once, whether through emit, timeout or off.
     */
    private boolean remove(String event, Subscription subscription) {
        List<Subscription> list = events.get(event);
        if (list == null || !list.remove(subscription)) {
            return false;
        }
        cancelTimeout(subscription);
        if (list.isEmpty()) {
            // Drops the map entry only if the list is still empty inside this atomic step, so a
            // subscription that add() slipped in meanwhile is kept.
            events.computeIfPresent(event, (k, v) -> v.isEmpty() ? null : v);
        }
        return true;
    }

    private static void cancelTimeout(Subscription subscription) {
        ScheduledFuture<?> timeout = subscription.timeout;
        if (timeout != null) {
            // Passing false does not interrupt a timeout task that has already started; the
            // remove() check in that task decides whether it proceeds.
            timeout.cancel(false);
        }
    }

    /**
     * Double-checked locking on this emitter creates the scope and its thread only once, on first
     * use.
     */
    private CoroutineScope childScope() {
        if (childScope == null) {
            synchronized (this) {
                if (childScope == null) {
                    // A failing callback is logged and does not cancel later deliveries.
                    childScope = CoroutineScopeKt.CoroutineScope(ExecutorsKt.from(
                            Executors.newSingleThreadExecutor(r -> {
                                // getClass() gives the runtime class, so a subclass such as
                                // IoTDispatcher names its thread "EventEmitter-IoTDispatcher".
                                Thread t = new Thread(r, "EventEmitter-" + getClass().getSimpleName());
                                // A daemon thread, so a queued delivery does not keep the process
                                // alive.
                                t.setDaemon(true);
                                return t;
                            })).plus(SupervisorKt.SupervisorJob(null)).plus(
                            CoroutineExceptionHandlerKt.CoroutineExceptionHandler((context, e) -> {
                                // Logs errors that escape a launched delivery instead of letting
                                // them reach the thread's uncaught-exception handler.
                                IoTLogger.e(TAG, "emit", e);
                                return Unit.INSTANCE;
                            })));
                }
            }
        }
        return childScope;
    }
}
