package com.android.inputmethod.background;

import android.graphics.Bitmap;

/**
 * The custom background the user picked for the keyboard, shared by the screens that show it.
 */
public class BackgroundState {

    public static Bitmap customBitmap;

    /**
     * The screen width in pixels once known; negative until then.
     */
    public static int screenWidth = -1;

    public static boolean customBackgroundUsed;
}
