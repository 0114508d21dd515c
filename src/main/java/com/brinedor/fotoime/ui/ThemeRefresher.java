package com.brinedor.fotoime.ui;

import android.os.Handler;
import android.os.Looper;

import com.android.inputmethod.latin.LatinIME;

/**
 * Tells the running keyboard to rebuild its view with the current theme and height. The keyboard
 * service registers itself while it runs. Callers may be on any thread.
 */
public class ThemeRefresher {

    private static final ThemeRefresher instance = new ThemeRefresher();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LatinIME keyboard;

    public static ThemeRefresher getInstance() {
        return instance;
    }

    public void register(LatinIME keyboard) {
        this.keyboard = keyboard;
    }

    public void unregister(LatinIME keyboard) {
        if (this.keyboard == keyboard) {
            this.keyboard = null;
        }
    }

    public void refresh() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LatinIME current = keyboard;
                if (current != null) {
                    current.rebuildInputView();
                }
            }
        });
    }
}
