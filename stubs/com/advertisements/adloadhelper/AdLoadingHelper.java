// Stand-in for the ad loading helper library (no ad network exists here): logs only.
package com.advertisements.adloadhelper;

import android.app.Activity;
import android.util.Log;

public class AdLoadingHelper {
    private static final String TAG = "AdLoadingHelper";
    private static AdLoadingHelper instance;

    private AdLoadingHelper() {
    }

    public static synchronized AdLoadingHelper getInstance() {
        if (instance == null) {
            instance = new AdLoadingHelper();
        }
        return instance;
    }

    public void attach(Activity activity, String placementId) {
        Log.d(TAG, "attach " + placementId);
    }

    public void detach(Activity activity, String placementId) {
        Log.d(TAG, "detach " + placementId);
    }

    public void register(Activity activity, String placementId) {
        Log.d(TAG, "register " + placementId);
    }

    public void unregister(Activity activity, String placementId) {
        Log.d(TAG, "unregister " + placementId);
    }
}
