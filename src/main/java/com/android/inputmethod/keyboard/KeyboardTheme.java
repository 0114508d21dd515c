package com.android.inputmethod.keyboard;

import android.content.SharedPreferences;

/**
 * The keyboard's theme setting.
 */
public class KeyboardTheme {

    public static final String PREF_KEYBOARD_LAYOUT = "prefkeyboard_layout_20110916";

    /**
     * Stores the current theme's id.
     */
    public static void saveKeyboardThemeId(String themeId, SharedPreferences prefs) {
        prefs.edit().putString(PREF_KEYBOARD_LAYOUT, themeId).apply();
    }
}
