// Stand-in for the Crashlytics core SDK (its Fabric repository is not reachable here): logs only.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {
    private static final String TAG = "CrashlyticsCore";
    private static final CrashlyticsCore INSTANCE = new CrashlyticsCore();

    private CrashlyticsCore() {
    }

    public static CrashlyticsCore getInstance() {
        return INSTANCE;
    }

    public void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }

    public void log(String message) {
        Log.d(TAG, message);
    }
}
