package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the ad network's interstitial (ad services are not rebuilt here), with the
 * members the app calls. It never loads, so isAdLoaded() is always false.
 */
public class InterstitialAd {
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
