package com.facebook.ads;

/**
 * Stand-in for the ad network's ad (ad services are not rebuilt here).
 */
public interface Ad {
}
