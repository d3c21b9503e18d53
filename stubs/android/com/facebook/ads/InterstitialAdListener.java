package com.facebook.ads;

/**
 * Stand-in for the ad network's interstitial listener (ad services are not rebuilt here):
 * nothing ever loads, so nothing calls it.
 */
public interface InterstitialAdListener {
}
