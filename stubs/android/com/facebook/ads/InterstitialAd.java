package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the ad network's interstitial (ad services are not rebuilt here), with the
 * members as the app calls them: a() loads, b() tells whether one is loaded, c() shows. It
 * never loads, so b() is always false.
 */
public class InterstitialAd {
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void a() {
    }

    public boolean b() {
        return false;
    }

    public void c() {
    }
}
