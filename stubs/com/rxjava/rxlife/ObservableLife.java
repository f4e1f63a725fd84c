// Stand-in for the RxLife library (com.rxjava.rxlife), which no registry serves: the result of
// to(RxLife.toMain(owner)); subscribe() must be called on the main thread, like the library's.
package com.rxjava.rxlife;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public final class ObservableLife<T> {
    private final Observable<T> upstream;
    private final LifecycleOwner owner;

    ObservableLife(Observable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    public Disposable subscribe(Consumer<? super T> onNext) {
        Lifecycle lifecycle = owner.getLifecycle();
        DisposeOnDestroy observer = new DisposeOnDestroy(lifecycle);
        observer.disposable = upstream.observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> AndroidSchedulers.mainThread().scheduleDirect(observer))
                .subscribe(onNext);
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            observer.disposable.dispose();
        } else {
            lifecycle.addObserver(observer);
        }
        return observer.disposable;
    }

    private static final class DisposeOnDestroy implements LifecycleEventObserver, Runnable {
        private final Lifecycle lifecycle;
        Disposable disposable;

        DisposeOnDestroy(Lifecycle lifecycle) {
            this.lifecycle = lifecycle;
        }

        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                disposable.dispose();
            }
        }

        /** Unregisters once the stream has ended or been disposed (posted to the main thread). */
        @Override
        public void run() {
            lifecycle.removeObserver(this);
        }
    }
}
