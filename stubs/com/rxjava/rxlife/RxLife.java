// Stand-in for the RxLife library (com.rxjava.rxlife, RxJava 3 flavour), which no registry serves:
// an Observable passed through to(RxLife.toMain(owner)) delivers on the main thread and is
// disposed when the owner's lifecycle reaches ON_DESTROY, or the event given to asOnMain.
package com.rxjava.rxlife;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.ObservableConverter;

public final class RxLife {
    private RxLife() {
    }

    public static <T> ObservableConverter<T, ObservableLife<T>> asOnMain(LifecycleOwner owner) {
        return toMain(owner);
    }

    public static <T> ObservableConverter<T, ObservableLife<T>> asOnMain(LifecycleOwner owner, Lifecycle.Event event) {
        return upstream -> new ObservableLife<>(upstream, owner, event);
    }

    public static <T> ObservableConverter<T, ObservableLife<T>> toMain(LifecycleOwner owner) {
        return upstream -> new ObservableLife<>(upstream, owner, Lifecycle.Event.ON_DESTROY);
    }
}
