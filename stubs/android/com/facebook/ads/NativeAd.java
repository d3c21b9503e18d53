package com.facebook.ads;

/**
 * Stand-in for the ad network's native ad (ad services are not rebuilt here).
 */
public class NativeAd {
    public enum MediaCacheFlag {
        ALL
    }
}
