package com.android.inputmethod.latin.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its owner weakly, so a pending message does not keep it alive.
 */
public class LeakGuardHandlerWrapper<T> extends Handler {

    private final WeakReference<T> owner;

    public LeakGuardHandlerWrapper(T owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
    }

    /**
     * The owner, or null once it is gone.
     */
    public T getOwnerInstance() {
        return owner.get();
    }
}
