package com.brinedor.fotoime.theme.apk;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Holds the resources of the theme package in use, if any. Without one, the keyboard uses its
 * built-in resources.
 */
public class ApkThemeManager {

    private static final ApkThemeManager instance = new ApkThemeManager();

    private APKRescourceUtil resourceUtil;

    public static ApkThemeManager getInstance() {
        return instance;
    }

    private ApkThemeManager() {
    }

    public APKRescourceUtil getResourceUtil() {
        return resourceUtil;
    }

    public void setResourceUtil(APKRescourceUtil resourceUtil) {
        this.resourceUtil = resourceUtil;
    }

    /**
     * Back to the built-in resources.
     */
    public void resetResources() {
        resourceUtil = null;
    }

    public void reset() {
        resetResources();
    }

    public static int getThemeColor(String name) {
        return getColorByName(name);
    }

    /**
     * The theme package's colour of that name, or 0 when no package is loaded or it has none.
     */
    public static int getColorByName(String name) {
        APKRescourceUtil util = instance.resourceUtil;
        return util == null ? 0 : util.getColor(name);
    }

    public static Drawable getDrawableByName(String name) {
        APKRescourceUtil util = instance.resourceUtil;
        return util == null ? null : util.getDrawable(name);
    }

    /**
     * The theme package's drawable for a numbered keyboard image, or null.
     */
    public static Drawable getDrawableById(int index) {
        return getDrawableByName(drawableName(index));
    }

    /**
     * The name under which a theme package holds the keyboard image with that number.
     */
    static String drawableName(int index) {
        return "keyboard_theme_image_" + index;
    }

    public static void setImage(ImageView view, int resId, Drawable drawable) {
        if (drawable != null) {
            view.setImageDrawable(drawable);
        } else {
            view.setImageResource(resId);
        }
    }

    public static void setThemeImage(ImageView view, int resId, int index) {
        setImage(view, resId, getDrawableById(index));
    }
}
