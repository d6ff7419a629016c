/*
 * Static timestamps shared by every banner; zero means the event has not happened yet.
 */
package com.ht.adsdk.core.config;

/**
 * When the banner was last requested and last shown, in milliseconds since the epoch.
 */
public class HTMonitor {
    public static long lastBannerRequestTime;
    public static long lastBannerImpressionTime;
}
