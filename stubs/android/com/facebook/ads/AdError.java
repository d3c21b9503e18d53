package com.facebook.ads;

/**
 * Stand-in for the ad network's error (ad services are not rebuilt here).
 */
public class AdError {
}
