/* Stand-in for the ad SDK, which no registry here serves: the members that the library calls. */
package com.hihonor.adsdk.base.api.feed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hihonor.adsdk.base.AdSlot;
import com.hihonor.adsdk.base.callback.AdListener;
import com.hihonor.adsdk.base.callback.DislikeItemClickListener;

/**
 * One loaded ad. Its view is a placeholder, a solid block with the word "Ad" and the slot id; it reports
 * the impression when it is attached to a window and the click when it is clicked.
 */
public class PictureTextExpressAd {
    public boolean released;
    /** The SDK reports the ad's events to these. */
    public AdListener adListener;
    public DislikeItemClickListener dislikeClickListener;
    private final TextView view;

    public PictureTextExpressAd(Context context, AdSlot slot) {
        view = new TextView(context);
        view.setText("Ad " + slot.slotId);
        view.setTextColor(Color.parseColor("#0D47A1"));
        view.setBackgroundColor(Color.parseColor("#BBDEFB"));
        view.setGravity(Gravity.CENTER);
        view.setMinHeight(160);
        view.setLayoutParams(new ViewGroup.LayoutParams(slot.width > 0 ? slot.width : -1, -2));
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            public void onViewAttachedToWindow(View v) {
                if (adListener != null) {
                    adListener.onAdImpression();
                }
            }

            public void onViewDetachedFromWindow(View v) {
            }
        });
        view.setOnClickListener(v -> {
            if (adListener != null) {
                adListener.onAdClicked();
            }
        });
    }

    public View getExpressAdView() {
        return view;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setDislikeClickListener(DislikeItemClickListener dislikeClickListener) {
        this.dislikeClickListener = dislikeClickListener;
    }

    /** A released ad reports no more events. */
    public void release() {
        released = true;
        adListener = null;
        dislikeClickListener = null;
    }
}
