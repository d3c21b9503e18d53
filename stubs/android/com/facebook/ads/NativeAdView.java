package com.facebook.ads;

/**
 * Stand-in for the ad network's native ad view (ad services are not rebuilt here).
 */
public class NativeAdView {
    public enum Type {
        HEIGHT_300
    }
}
