/*
 * Static helpers: dp to pixel conversion, screen width, loading a bitmap and saving one under the
 * app's files, logging a Flurry analytics event, and finding this app's input method.
 */
package com.brinedor.fotoime.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileUtils {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5 gives 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Writes the bitmap as a PNG into the theme's folder of the app's files and returns the file's
     * path.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, int themeId, String name) throws IOException {
        File dir = new File(context.getFilesDir(), "themes/" + themeId);
        // mkdirs is tried only when the folder is missing, and a false result from it means the
        // folder could not be made.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect. A file of the same name is
            // overwritten, and try-with-resources closes the stream even when this throws.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("cannot write " + file);
            }
        }
        return file.getAbsolutePath();
    }

    public static void logEvent(String event) {
        FlurryAgent.logEvent(event);
    }

    /**
     * This app's input method among those the system knows, or null.
     */
    public static InputMethodInfo getInputMethodInfo(Context context, InputMethodManager imm) {
        for (InputMethodInfo info : imm.getInputMethodList()) {
            // The first entry whose package matches is the one returned.
            if (info.getPackageName().equals(context.getPackageName())) {
                return info;
            }
        }
        return null;
    }
}
