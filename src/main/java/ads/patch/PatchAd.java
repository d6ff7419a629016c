/*
 * Shows one picture-text express ad from the Honor ad SDK as an overlay on the activity's decor
 * view, either plain or as a reward dialog. The constructor runs initAd, which builds the SDK
 * listeners and the loader. showWithPosition and showWithCallback store the position and the mode,
 * then post requestShow to the UI thread; requestShow either shows an ad already held or starts a
 * load whose callback shows it. The flags loading, showPending, wantShow and patchShowing together
 * decide whether a call loads, shows or waits. Removing the overlay calls requestShow(false),
 * which preloads the next ad without showing it, until destroy clears initialized.
 */
package ads.patch;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.hihonor.adsdk.base.AdSlot;
import com.hihonor.adsdk.base.api.feed.PictureTextAdLoadListener;
import com.hihonor.adsdk.base.api.feed.PictureTextExpressAd;
import com.hihonor.adsdk.base.bean.DislikeInfo;
import com.hihonor.adsdk.base.callback.AdListener;
import com.hihonor.adsdk.base.callback.DislikeItemClickListener;
import com.hihonor.adsdk.picturetextad.PictureTextAdLoad;
import com.ht.adsdk.core.CoreResourceIds;
import com.ht.adsdk.core.config.AdConfigHolder;
import com.ht.adsdk.core.config.ConfigEnums;
import com.ht.adsdk.core.model.Position;
import com.ht.adsdk.resources.AdLayoutIds;
import com.ht.adsdk.resources.AdResourceIds;
import com.ht.adsdk.ya.Ads;

import java.util.List;

import controller.AdController;

import model.AdType;

import util.AdLogger;
import util.DensityUtil;

import callback.AdEventListener;
import callback.AdShowCallback;

import tracking.AdEventTracker;

public class PatchAd implements AdController {
    public static final String TAG = "HT_AD_" + PatchAd.class.getSimpleName();
    /**
     * Set by each requestShow call and read when a load finishes, to decide whether the new ad is
     * shown at once or held.
     */
    public boolean wantShow;
    public Activity activity;
    public PictureTextExpressAd expressAd;
    public PictureTextAdLoad adLoader;
    public PictureTextAdLoadListener nativeExpressLoadListener;
    public AdListener adListener;
    public DislikeItemClickListener dislikeItemClickListener;
    public LinearLayout patchLayout;
    public boolean initialized;
    public String slotId;
    public Position position;
    public int adWidth;
    public FrameLayout.LayoutParams layoutParams;
    /**
     * True from loadAd until onAdLoaded or onFailed; while it is set, requestShow only records
     * wantShow.
     */
    public boolean loading;
    /**
     * True while a loaded ad is held but not yet shown; showPatch clears it, and requestShow shows
     * the held ad instead of loading another.
     */
    public boolean showPending = false;
    /**
     * Selects the reward-dialog behaviour: claim and rest-close controls, game pause and resume,
     * onReward on dismissal, and keeping the overlay open when the ad is released.
     */
    public boolean rewardMode;
    public AdEventListener eventListener;
    public AdShowCallback showCallback;
    /**
     * 标识当前是否正在显示
     */
    public boolean patchShowing = false;


    /**
     * With an empty slotId, initAd returns early and initialized stays false, so every show,
     * dismiss and destroy call becomes a no-op.
     */
    public PatchAd(Activity activity, String slotId, AdEventListener eventListener) {
        this.loading = false;
        this.wantShow = false;
        this.activity = activity;
        this.slotId = slotId;
        this.eventListener = eventListener;
        this.initAd();
    }

    public void onReset() {
    }

    /**
     * In reward mode this only releases the ad and hides its area, so the claim and rest-close
     * buttons must end the dialog; otherwise the overlay is removed as well.
     */
    private void onCloseClicked(View view) {
        this.releaseAd();
    }

    /**
     * The overlay is removed first, which resumes the game and starts the next preload, and only
     * then do onReward and onClose fire.
     */
    private void onRestCloseClicked(View view) {
        removePatchView();
        if (rewardMode) {
            eventListener.onReward();
        }
        if (showCallback != null) {
            showCallback.onClose();
        }
    }

    private void onClaimClicked(View view) {
        removePatchView();
        if (rewardMode) {
            eventListener.onReward();
        }
        if (showCallback != null) {
            showCallback.onClaim();
        }
    }

    @Override
    public void onDismiss() {
        if (!this.initialized) {
            return;
        }
        // Clearing wantShow stops a load already in progress from showing its ad when it arrives,
        // while the removal itself still starts a preload if none is running or held.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wantShow = false;
                removePatchView();
            }
        });
    }

    @Override
    public void showWithCallback(AdShowCallback showCallback) {
        if (!this.initialized) {
            return;
        }
        this.showCallback = showCallback;
        this.rewardMode = true;

        // Callback shows always use the centre with zero margins and reward mode, whatever
        // position an earlier show used.
        this.position = new Position(ConfigEnums.Pos.CENTER.name(), ConfigEnums.Align.CENTER.name(), 0, 0);
        // applyPosition runs on the caller's thread, before the show is posted to the UI thread.
        applyPosition(position);
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestShow(true);
            }
        });
    }

    @Override
    public void showWithPosition(Position position, boolean rewardMode) {
        if (!this.initialized) {
            return;
        }
        // Clearing the callback keeps a plain show from sending claim or close events to the
        // callback of an earlier reward show.
        this.showCallback = null;

        this.position = position;
        this.rewardMode = rewardMode;
        applyPosition(position);
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestShow(true);
            }
        });
    }

    @Override
    public void requestShow(boolean show) {
        if (!this.initialized) {
            return;
        }

        // wantShow is stored even when the call returns early, so a load already running picks up
        // the latest wish.
        this.wantShow = show;
        if (this.loading || this.patchShowing) {
            return;
        }

        // A held ad is shown only for show=true; for false it stays held, and no second load
        // starts.
        if (showPending) {
            if (show) {
                showPatch();
            }
            return;
        }

        this.loading = true;
        this.adLoader.loadAd();
    }

    public final void releaseAd() {
        if (this.expressAd != null) {
            this.expressAd.release();
            this.expressAd = null;
        }

        if (this.patchLayout != null) {
            // INVISIBLE keeps the frame's space, so in reward mode the dialog keeps its layout
            // while the ad is gone.
            FrameLayout insetAdView = this.patchLayout.findViewById(AdResourceIds.patch_frame_layout);
            if (insetAdView != null) {
                insetAdView.setVisibility(View.INVISIBLE);
            }
        }

        if (!rewardMode) {
            this.removePatchView();
        }
    }

    public final void removePatchView() {
        // The early return means the game resume and the reload below run once for each overlay
        // that was shown.
        if (!this.patchShowing) {
            return;
        }

        if (this.rewardMode) {
            try {
                // Failures are only logged, so the overlay is still removed.
                Ads.gameResume();
            } catch (Throwable e) {
                AdLogger.error(TAG, "gameResume");
            }
        }

        if (this.patchLayout != null && this.patchLayout.getParent() != null) {
            ((ViewGroup)this.patchLayout.getParent()).removeView(this.patchLayout);
        }

        if (this.patchLayout != null) {
            this.patchLayout.removeAllViews();
            this.patchLayout = null;
        }
        this.patchShowing = false;

        // With no load running and no ad held, this loads the next ad without showing it; after
        // destroy it returns at once, because initialized is false.
        this.requestShow(false);
    }

    public final void initAd() {
        if (TextUtils.isEmpty(this.slotId)) {
            return;
        }

        int xxlMargin = DensityUtil.dp2px(this.activity, 48);
        DisplayMetrics displayMetrics = this.activity.getResources().getDisplayMetrics();
        // The ad width is the shorter screen side minus 48 dp on each side: if dp2px gives 144 px
        // for 48 dp, a 1080 x 2340 screen yields 1080 - 288 = 792 px.
        this.adWidth = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels) - xxlMargin * 2;
        // This one object is reused for every show and only changed by applyPosition and showPatch.
        this.layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.nativeExpressLoadListener = new PictureTextAdLoadListener() {
            public void onAdLoaded(List<PictureTextExpressAd> ads) {
                loading = false;
                // An empty fill leaves any held ad as it was, and the next requestShow that finds
                // nothing held loads again.
                if (ads == null || ads.size() <= 0) {
                    AdLogger.info(TAG, "加载广告失败，无广告填充");
                    return;
                }

                AdLogger.info(TAG, "nativeExpress load success.");
                // The previous ad is released. Only the first returned ad is used. It is shown only
                // if a show is still wanted when the load ends; otherwise it is held for the next show.
                if (PatchAd.this.expressAd != null) {
                    PatchAd.this.expressAd.release();
                }
                PatchAd.this.expressAd = ads.get(0);
                showPending = true;
                if (wantShow) {
                    showPatch();
                }
            }

            // No retry happens here; the next requestShow starts a new load.
            public void onFailed(String code, String msg) {
                loading = false;
                AdLogger.info(TAG, "nativeExpress load failed. code=" + code + ", msg=" + msg);
            }
        };
        this.adListener = new AdListener() {
            public void onAdClicked() {
                super.onAdClicked();
                AdLogger.info(TAG, "nativeExpress click");
                // The ad is released before the click is reported, and in reward mode the overlay
                // stays open for the user to claim or close.
                PatchAd.this.releaseAd();
                PatchAd.this.eventListener.onClick();
                AdEventTracker.getInstance().reportClick(activity, AdType.AdFormat.NATIVE_XXL, slotId, null);
            }

            public void onAdImpressionFailed(int code, String errorMessage) {
                super.onAdImpressionFailed(code, errorMessage);
                AdLogger.info(TAG, "nativeExpress onAdRenderFailed");
                // Removing the view here also starts the preload of a replacement ad.
                PatchAd.this.removePatchView();
            }

            public void onAdClosed() {
                super.onAdClosed();
                AdLogger.info(TAG, "nativeExpress onAdClosed");
                PatchAd.this.releaseAd();
            }

            public void onAdImpression() {
                super.onAdImpression();
                AdLogger.info(TAG, "nativeExpress show");
                PatchAd.this.eventListener.onShow();
                // The impression is reported with the configured placement id, while the click
                // report uses slotId.
                AdEventTracker.getInstance().reportImpression(activity, AdType.AdFormat.NATIVE_XXL, AdConfigHolder.Settings.getPlacementId(), null, result -> {
                });
            }

            public void onAdSkip(int skipTimes) {
                super.onAdSkip(skipTimes);
            }
        };
        this.dislikeItemClickListener = new DislikeItemClickListener() {
            public void onCancel() {
                AdLogger.info(TAG, "nativeExpress onCancel");
            }

            public void onFeedItemClick(int id, @Nullable DislikeInfo dislikeInfo, @Nullable View rootView) {
                AdLogger.info(TAG, "nativeExpress onFeedItemClick");
                // Any dislike choice releases the ad, and with it the overlay unless reward mode
                // is on.
                PatchAd.this.releaseAd();
            }

            public void onShow() {
                AdLogger.info(TAG, "nativeExpress onShow");
            }
        };
        // The slot carries adWidth, so the SDK is asked for ads of the same width that showPatch
        // gives the ad frame.
        AdSlot adSlot = (new AdSlot.Builder())
                .setSlotId(this.slotId).setWidth(this.adWidth)
                .build();
        this.adLoader = (new PictureTextAdLoad.Builder())
                .setAdSlot(adSlot)
                .setPictureTextAdLoadListener(this.nativeExpressLoadListener)
                .build();

        // Set last, so an early return above leaves the object unusable.
        this.initialized = true;
    }


    public final ViewGroup getDecorView(Activity activity) {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    public void showPatch() {
        if (patchShowing) {
            return;
        }

        // Clearing showPending makes a later requestShow load a fresh ad instead of retrying an ad
        // that is missing.
        if (!this.initialized || this.expressAd == null) {
            showPending = false;
            return;
        }
        // A new overlay is inflated for every show, and removePatchView drops it again.
        patchLayout = (LinearLayout) LayoutInflater.from(this.activity).inflate(AdLayoutIds.com_ht_adsdk_layout_native_patch, null);
        LinearLayout dialogLayout = patchLayout.findViewById(AdResourceIds.patch_linear_layout);
        ImageView restCloseIcon = patchLayout.findViewById(AdResourceIds.btn_rest_close);
        ImageView claimIcon = patchLayout.findViewById(AdResourceIds.btn_claim);
        ImageView closeIcon = patchLayout.findViewById(AdResourceIds.com_ht_adsdk_native_express_close);
        TextView infoText = patchLayout.findViewById(AdResourceIds.patch_content);
        TextView titleText = patchLayout.findViewById(AdResourceIds.patch_title);
        restCloseIcon.setOnClickListener(v -> onRestCloseClicked(v));
        claimIcon.setOnClickListener(v -> onClaimClicked(v));
        closeIcon.setOnClickListener(v -> onCloseClicked(v));

        if (Ads.patchTitle != null) {
            titleText.setText(Ads.patchTitle);
        }

        if (Ads.patchContent != null) {
            infoText.setText(Ads.patchContent);
        }

        FrameLayout controlLayout = patchLayout.findViewById(AdResourceIds.patch_reward);
        FrameLayout adFrame = patchLayout.findViewById(AdResourceIds.patch_ad_view);

        FrameLayout frameLayout = patchLayout.findViewById(AdResourceIds.patch_frame_layout);

        if (rewardMode) {
            // Making the dialog clickable lets it consume touches, so they do not reach the views
            // beneath the overlay.
            dialogLayout.setClickable(true);
            controlLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams controlParams = (LinearLayout.LayoutParams)controlLayout.getLayoutParams();
            // Orientation value 1 stacks the ad and the controls vertically, with a 120 px gap
            // above the controls; any other value places them side by side, with a 120 px gap on
            // the left.
            if (AdConfigHolder.Settings.getOrientation().equals(1)) {
                controlParams.setMargins(0, 120, 0, 0);
                dialogLayout.setOrientation(LinearLayout.VERTICAL);
            } else {
                controlParams.setMargins(120, 0, 0, 0);
                dialogLayout.setOrientation(LinearLayout.HORIZONTAL);
            }

            dialogLayout.setBackgroundColor(Color.parseColor("#99000000"));
            controlLayout.setLayoutParams(controlParams);
        } else {
            controlLayout.setVisibility(View.GONE);

            // The frame's params are changed in place to fill the parent, with no call to
            // setLayoutParams.
            ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        this.expressAd.setAdListener(this.adListener);
        this.expressAd.setDislikeClickListener(this.dislikeItemClickListener);

        this.expressAd.getExpressAdView().setBackgroundResource(CoreResourceIds.ColorIds.com_ht_adsdk_white);

        this.expressAd.getExpressAdView().setPadding(0, 0, 0, 0);

        // The shared params from applyPosition receive the ad width here, so the gravity and
        // margins chosen for the position apply to adFrame.
        layoutParams.width = this.adWidth;
        adFrame.setLayoutParams(layoutParams);
        adFrame.addView(this.expressAd.getExpressAdView());

        closeIcon.bringToFront();

        getDecorView(activity).setVisibility(View.VISIBLE);
        // Adding to the decor view places the overlay above the activity's whole content.
        getDecorView(activity).addView(this.patchLayout);

        this.patchShowing = true;
        // The held ad is now used up, and showPending stays false until the next load succeeds.
        showPending = false;

        if (rewardMode) {
            try {
                Ads.gamePause();
            } catch (Throwable e) {
                AdLogger.error(TAG, "gamePause error");
            }
        }
    }

    /**
     * Margins are given in half units: marginTop 40 becomes dp2px(20), placed on the top edge for
     * TOP or centre and on the bottom edge for BOTTOM. Negative values are honoured only in the
     * centre cases, where they move the ad the other way; for TOP, BOTTOM, LEFT and RIGHT, a
     * margin of zero or less is ignored. Any pos or align string not matched falls back to centre.
     */
    public void applyPosition(Position position) {
        int horizontalGravity;
        int verticalGravity;

        // Margins left by an earlier position are cleared first.
        layoutParams.setMargins(0, 0, 0, 0);
        if (position.pos.equals(ConfigEnums.Pos.TOP.name())) {
            verticalGravity = Gravity.TOP;
            if (position.marginTop > 0) {
                layoutParams.topMargin = DensityUtil.dp2px(this.activity,  position.marginTop / 2.0f);
            }
        } else if (position.pos.equals(ConfigEnums.Pos.BOTTOM.name())) {
            verticalGravity = Gravity.BOTTOM;
            if (position.marginTop > 0) {
                layoutParams.bottomMargin = DensityUtil.dp2px(this.activity, position.marginTop / 2.0f);
            }
        } else {
            // 默认居中
            verticalGravity = Gravity.CENTER_VERTICAL;
            if (position.marginTop > 0) {
                layoutParams.topMargin = DensityUtil.dp2px(this.activity, position.marginTop / 2.0f);
            } else if (position.marginTop < 0) {
                layoutParams.bottomMargin = DensityUtil.dp2px(this.activity, Math.abs(position.marginTop) / 2.0f);
            }
        }

        if (position.align.equals(ConfigEnums.Align.LEFT.name())) {
            horizontalGravity = Gravity.LEFT;
            if (position.marginLeft > 0) {
                layoutParams.leftMargin = DensityUtil.dp2px(this.activity,  position.marginLeft / 2.0f);
            }
        } else if (position.align.equals(ConfigEnums.Align.RIGHT.name())) {
            horizontalGravity = Gravity.RIGHT;
            if (position.marginLeft > 0) {
                layoutParams.rightMargin = DensityUtil.dp2px(this.activity, position.marginLeft / 2.0f);
            }
        } else {
            // 默认居中
            horizontalGravity = Gravity.CENTER_HORIZONTAL;
            // Mirrors the vertical case: centre alignment with marginLeft -30 gives a rightMargin
            // of dp2px(15).
            if (position.marginLeft > 0) {
                layoutParams.leftMargin = DensityUtil.dp2px(this.activity, position.marginLeft / 2.0f);
            } else if (position.marginLeft < 0) {
                layoutParams.rightMargin = DensityUtil.dp2px(this.activity, Math.abs(position.marginLeft) / 2.0f);
            }
        }

        // Both axes are combined into one gravity value, which showPatch applies to the ad frame.
        layoutParams.gravity = horizontalGravity | verticalGravity;
    }

    @Override
    public void destroy() {
        if (!this.initialized) {
            return;
        }

        // Cleared first, so the overlay is removed without a reload and no later load or show uses
        // the dropped activity. The ad is released and the activity reference dropped.
        this.initialized = false;
        this.removePatchView();
        if (this.expressAd != null) {
            this.expressAd.release();
            this.expressAd = null;
        }
        this.activity = null;
    }
}
