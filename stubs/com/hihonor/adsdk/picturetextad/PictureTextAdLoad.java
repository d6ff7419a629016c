/* Stand-in for the ad SDK, which no registry here serves: the members that the library calls. */
package com.hihonor.adsdk.picturetextad;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;

import com.hihonor.adsdk.base.AdSlot;
import com.hihonor.adsdk.base.api.feed.PictureTextAdLoadListener;
import com.hihonor.adsdk.base.api.feed.PictureTextExpressAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Answers each load on the main thread with one ad; only a test sets failCode or noFill. */
public class PictureTextAdLoad {
    /** Every ad handed out, oldest first. */
    public static final List<PictureTextExpressAd> served = new ArrayList<>();
    /** When set, loads answer onFailed with this code. */
    public static String failCode;
    /** When set, loads answer with no ad. */
    public static boolean noFill;

    private AdSlot adSlot;
    private PictureTextAdLoadListener listener;

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failCode != null) {
                listener.onFailed(failCode, "stand-in failure");
            } else if (noFill) {
                listener.onAdLoaded(Collections.emptyList());
            } else {
                PictureTextExpressAd ad = new PictureTextExpressAd(ActivityThread.currentApplication(), adSlot);
                served.add(ad);
                listener.onAdLoaded(Collections.singletonList(ad));
            }
        });
    }

    public static class Builder {
        private final PictureTextAdLoad load = new PictureTextAdLoad();

        public Builder setAdSlot(AdSlot adSlot) {
            load.adSlot = adSlot;
            return this;
        }

        public Builder setPictureTextAdLoadListener(PictureTextAdLoadListener listener) {
            load.listener = listener;
            return this;
        }

        public PictureTextAdLoad build() {
            return load;
        }
    }
}
