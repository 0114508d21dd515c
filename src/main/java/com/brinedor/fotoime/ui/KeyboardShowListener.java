/*
 * Told each time the keyboard becomes shown or hidden.
 */
package com.brinedor.fotoime.ui;

public interface KeyboardShowListener {
    void onKeyboardShowChanged(boolean isKeyboardShow);
}
