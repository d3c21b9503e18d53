package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener (ad services are not rebuilt here): nothing ever
 * loads, so nothing calls these.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
