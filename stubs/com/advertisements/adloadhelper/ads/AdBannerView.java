// Stand-in for the ad loading helper library's banner view (no ad network exists here): shows the given placeholder layout and never loads an ad.
package com.advertisements.adloadhelper.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class AdBannerView extends FrameLayout {
    private static final String TAG = "AdBannerView";
    private final String placementId;

    public AdBannerView(Context context, View layout, String placementId, AdListener listener) {
        super(context);
        this.placementId = placementId;
        addView(layout);
    }

    public void refresh() {
        Log.d(TAG, "refresh " + placementId + ": no ad network");
    }
}
