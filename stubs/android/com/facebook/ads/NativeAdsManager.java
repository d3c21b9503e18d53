package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the ad network's native ads manager (ad services are not rebuilt here): ads
 * never load, so the listener is never called.
 */
public class NativeAdsManager {
    public NativeAdsManager(Context context, String placementId, int count) {
    }

    public void setListener(Listener listener) {
    }

    public void loadAds(NativeAd.MediaCacheFlag flag) {
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
