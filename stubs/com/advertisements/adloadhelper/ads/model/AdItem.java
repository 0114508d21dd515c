// Stand-in for the ad loading helper library's ad item (no ad network exists here): empty.
package com.advertisements.adloadhelper.ads.model;

public class AdItem {
}
