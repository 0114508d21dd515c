package com.android.inputmethod.keyboard;

import com.android.inputmethod.latin.LatinIME;

/**
 * The keyboard switcher: knows the running keyboard service and its current keyboard view.
 */
public class KeyboardSwitcher {

    private static final KeyboardSwitcher instance = new KeyboardSwitcher();

    private LatinIME latinIME;
    private MainKeyboardView keyboardView;

    public static KeyboardSwitcher getInstance() {
        return instance;
    }

    /**
     * Set by the keyboard service whenever it builds its input view, and cleared (nulls) when it
     * ends.
     */
    public void setKeyboard(LatinIME latinIME, MainKeyboardView keyboardView) {
        this.latinIME = latinIME;
        this.keyboardView = keyboardView;
    }

    public MainKeyboardView getMainKeyboardView() {
        return keyboardView;
    }

    public LatinIME getLatinIME() {
        return latinIME;
    }
}
