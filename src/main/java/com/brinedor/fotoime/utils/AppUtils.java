package com.brinedor.fotoime.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.inputmethod.keyboard.KeyboardHeight;
import com.brinedor.fotoime.FotoApplication;
import com.emojis.input.gifs.themes.superkeyboard.R;

/**
 * The app's preferences. The keyboard height dialog and the settings panel share one height
 * setting; saving it drops the keyboard's cached height. The purchase flags are read only:
 * nothing in the app sets them.
 */
public class AppUtils {

    private static final String KEY_KEYBOARD_HEIGHT = "keyboard_height";
    private static final String KEY_AD_FREE = "purchase_ad_free";
    private static final String KEY_PRO_VERSION = "purchase_pro_version";
    private static final String KEY_GIFT_CLICK_TIME = "gift_click_time";
    private static final String KEY_SELECTED_FONT = "selected_font";

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(FotoApplication.getContext());
    }

    /**
     * The saved height index, or keyboard_height_default_index when none is saved.
     */
    public static String getSavedHeight() {
        return prefs().getString(KEY_KEYBOARD_HEIGHT,
                FotoApplication.getContext().getString(R.string.keyboard_height_default_index));
    }

    public static void saveHeight(String heightIndex) {
        prefs().edit().putString(KEY_KEYBOARD_HEIGHT, heightIndex).apply();
        KeyboardHeight.clearCache();
    }

    public static void setKeyboardHeight(String heightIndex) {
        saveHeight(heightIndex);
    }

    public static boolean isAdFree() {
        return prefs().getBoolean(KEY_AD_FREE, false);
    }

    public static boolean isProVersion() {
        return prefs().getBoolean(KEY_PRO_VERSION, false);
    }

    public static long getGiftClickTime() {
        return prefs().getLong(KEY_GIFT_CLICK_TIME, 0);
    }

    public static void setGiftClickTime(long time) {
        prefs().edit().putLong(KEY_GIFT_CLICK_TIME, time).apply();
    }

    public static String getSelectedFont() {
        return prefs().getString(KEY_SELECTED_FONT, "");
    }

    public static void setSelectedFont(String fontName) {
        prefs().edit().putString(KEY_SELECTED_FONT, fontName).apply();
    }
}
