package com.android.inputmethod.keyboard;

import android.content.Context;

import com.brinedor.fotoime.utils.AppUtils;
import com.emojis.input.gifs.themes.superkeyboard.R;

/**
 * The keyboard's height in pixels, worked out from the saved height setting and cached until the
 * setting is saved again.
 */
public class KeyboardHeight {

    private static int cachedHeight;

    /**
     * The keyboard height for the saved setting: default 216dp, max 256dp, mid 196dp, min 176dp.
     */
    public static int get(Context context) {
        if (cachedHeight <= 0) {
            String index = AppUtils.getSavedHeight();
            int dp = 216;
            if (index.equals(context.getString(R.string.keyboard_height_max_index))) {
                dp = 256;
            } else if (index.equals(context.getString(R.string.keyboard_height_mid_index))) {
                dp = 196;
            } else if (index.equals(context.getString(R.string.keyboard_height_min_index))) {
                dp = 176;
            }
            cachedHeight = (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }
        return cachedHeight;
    }

    /**
     * Drops the cached height, so that the next measure reads the setting again.
     */
    public static void clearCache() {
        cachedHeight = 0;
    }
}
