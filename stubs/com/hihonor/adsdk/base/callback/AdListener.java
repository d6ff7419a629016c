/* Stand-in for the ad SDK, which no registry here serves: the members that the library calls. */
package com.hihonor.adsdk.base.callback;

public class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdImpression() {
    }

    public void onAdImpressionFailed(int code, String errorMessage) {
    }

    public void onAdSkip(int skipTimes) {
    }
}
