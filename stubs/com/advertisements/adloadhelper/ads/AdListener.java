// Stand-in for the ad loading helper library's ad listener (no ad network exists here): every callback is a no-op.
package com.advertisements.adloadhelper.ads;

import com.advertisements.adloadhelper.ads.base.BaseAd;
import com.advertisements.adloadhelper.ads.model.AdData;
import com.advertisements.adloadhelper.ads.model.AdItem;

public abstract class AdListener {
    public void onAdLoaded(AdItem ad) {
    }

    public void onAdFailed(AdItem ad) {
    }

    public void onAdClicked(AdItem ad) {
    }

    public void onLoaded(BaseAd ad) {
    }

    public void onFailed(BaseAd ad) {
    }

    public void onClicked(BaseAd ad) {
    }

    public void onAdLoaded(AdData ad) {
    }

    public void onAdClicked(AdData ad) {
    }

    public void onAdClosed(AdData ad) {
    }
}
