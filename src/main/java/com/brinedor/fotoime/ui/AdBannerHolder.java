package com.brinedor.fotoime.ui;

import com.advertisements.adloadhelper.ads.AdBannerView;
import com.advertisements.adloadhelper.ads.NativeAdView;

/**
 * The ad views the screens share: the previews' banner and the custom theme screen's top ad.
 */
public class AdBannerHolder {
    public static AdBannerView banner;
    public static NativeAdView topAdView;
}
