package com.brinedor.fotoime;

import android.app.Application;
import android.content.Context;

/**
 * The app's start: keeps the application context that the static helpers (AppUtils, ThemeUtils,
 * ThemeManager) work with.
 */
public class FotoApplication extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
