/* Stand-in for the ad SDK, which no registry here serves: the members that the library calls. */
package com.hihonor.adsdk.base.api.feed;

import java.util.List;

public interface PictureTextAdLoadListener {
    void onAdLoaded(List<PictureTextExpressAd> ads);

    void onFailed(String code, String msg);
}
