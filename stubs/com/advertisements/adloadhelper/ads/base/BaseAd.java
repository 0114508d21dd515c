// Stand-in for the ad loading helper library's base ad (no ad network exists here): empty.
package com.advertisements.adloadhelper.ads.base;

public class BaseAd {
}
