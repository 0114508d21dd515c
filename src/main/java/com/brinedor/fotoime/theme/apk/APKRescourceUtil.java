package com.brinedor.fotoime.theme.apk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Looks up the drawables and colours of an installed theme package by name.
 */
public class APKRescourceUtil {

    private final Resources resources;
    private final String packageName;

    public APKRescourceUtil(Context packageContext) {
        this.resources = packageContext.getResources();
        this.packageName = packageContext.getPackageName();
    }

    /**
     * The package's drawable of that name, or null when it has none.
     */
    public Drawable getDrawable(String name) {
        int id = resources.getIdentifier(name, "drawable", packageName);
        return id == 0 ? null : resources.getDrawable(id, null);
    }

    /**
     * The package's colour of that name, or 0 when it has none.
     */
    public int getColor(String name) {
        int id = resources.getIdentifier(name, "color", packageName);
        return id == 0 ? 0 : resources.getColor(id, null);
    }
}
