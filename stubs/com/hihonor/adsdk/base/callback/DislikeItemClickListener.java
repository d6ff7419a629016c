/* Stand-in for the ad SDK, which no registry here serves: the members that the library calls. */
package com.hihonor.adsdk.base.callback;

import android.view.View;

import com.hihonor.adsdk.base.bean.DislikeInfo;

public interface DislikeItemClickListener {
    void onShow();

    void onFeedItemClick(int id, DislikeInfo dislikeInfo, View rootView);

    void onCancel();
}
