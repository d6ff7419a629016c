/*
 * Holds the game's settings. The backend URL, the refresh delays, the orientation and the
 * placement are static fields; layout mode and banner alpha are fields of the one shared instance.
 */
package com.ht.adsdk.core.config;

/**
 * The settings that the game sets, with their defaults.
 */
public class AdConfigHolder {
    /**
     * Layout mode and banner alpha are not static, so they are read and set through this instance.
     */
    public static final AdConfigHolder instance = new AdConfigHolder();
    /**
     * The backend that receives the event reports and serves the ad detail pages, as "http://host:port".
     */
    public static String backendUrl;
    /**
     * Banner refresh delays in milliseconds; the buffered one is for tracking id "3".
     */
    public static long defaultRefreshDelay = 30000;
    public static long bufferedRefreshDelay = 60000;

    /**
     * 1 shows the banner across the shorter screen side.
     */
    public Integer layoutMode = 0;
    public Double bannerAlpha = 1.0;

    public Integer getLayoutMode() {
        return layoutMode;
    }

    public Double getBannerAlpha() {
        return bannerAlpha;
    }

    public static class Settings {
        /**
         * Null by default; PatchAdTest shows that a set placementId becomes the id in the
         * overlay's impression report.
         */
        public static String placementId;
        /**
         * 1 is portrait, as android.content.res.Configuration.ORIENTATION_PORTRAIT.
         */
        public static Integer orientation = 1;

        public static String getPlacementId() {
            return placementId;
        }

        public static Integer getOrientation() {
            return orientation;
        }
    }
}
