package com.android.inputmethod.keyboard;

import com.android.inputmethod.latin.LatinIME;

/**
 * The keyboard switcher: knows the running keyboard service and its current keyboard view.
 */
public class h {

    private static final h instance = new h();

    private LatinIME latinIME;
    private MainKeyboardView keyboardView;

    public static h a() {
        return instance;
    }

    /**
     * Set by the keyboard service whenever it builds its input view, and cleared (nulls) when it
     * ends.
     */
    public void a(LatinIME latinIME, MainKeyboardView keyboardView) {
        this.latinIME = latinIME;
        this.keyboardView = keyboardView;
    }

    public MainKeyboardView u() {
        return keyboardView;
    }

    public LatinIME b() {
        return latinIME;
    }
}
