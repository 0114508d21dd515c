// Stand-in for the ad loading helper library's native ad view (no ad network exists here): shows the given placeholder layout and never loads an ad.
package com.advertisements.adloadhelper.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private static final String TAG = "NativeAdView";
    private final String placementId;

    public NativeAdView(Context context, View layout, String placementId, AdListener listener) {
        super(context);
        this.placementId = placementId;
        addView(layout);
    }

    public void reload() {
        Log.d(TAG, "reload " + placementId + ": no ad network");
    }
}
