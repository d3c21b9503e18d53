package com.dorririx.withname;

/**
 * Ad settings; the ad classes are stand-ins (stubs/android) that never fill.
 */
public class AppConfig {
    public static boolean live_ads = true;
    public static String ADS_FB_INTER_ID = "YOUR_PLACEMENT_ID";
    public static String ADS_FB_NATIVE_ID = "YOUR_PLACEMENT_ID";
}
