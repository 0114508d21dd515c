// Stand-in for the ad loading helper library's banner ad layout (no ad network exists here): the same plain "Ad" placeholder as BigAdViewInMainTop.
package com.advertisements.adloadhelper.layout;

import android.content.Context;

public class BannerAdViewTypeLayout extends BigAdViewInMainTop {
    public BannerAdViewTypeLayout(Context context) {
        super(context);
    }
}
