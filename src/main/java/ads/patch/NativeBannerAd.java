/*
 * Loads one picture-text express ad for a slot through the Honor ad SDK and shows it inside the
 * shared fallback banner view. The constructor fixes the pixel size and calls initAdLoader, which
 * builds the load, event and dislike listeners, creates the loader and registers this presenter
 * with HTHandler. Each show() stamps HTMonitor.lastBannerRequestTime and starts a load, and a
 * successful load swaps the previous ad for the new one and mounts its view. An impression is
 * reported to AdEventTracker, and a usable tracking id schedules the next refresh message, while
 * clicks, closes and dislike choices tear the banner down.
 */
package ads.patch;

import fallback.AdFallbackManager;

import action.AdActionHelper;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.hihonor.adsdk.base.AdSlot;
import com.hihonor.adsdk.base.api.feed.PictureTextAdLoadListener;
import com.hihonor.adsdk.base.api.feed.PictureTextExpressAd;
import com.hihonor.adsdk.base.bean.DislikeInfo;
import com.hihonor.adsdk.base.callback.AdListener;
import com.hihonor.adsdk.base.callback.DislikeItemClickListener;
import com.hihonor.adsdk.picturetextad.PictureTextAdLoad;
import com.ht.adsdk.R;
import com.ht.adsdk.core.config.AdConfigHolder;
import com.ht.adsdk.core.config.HTMonitor;
import com.ht.adsdk.manager.handler.HTHandler;

import java.util.List;

import presenter.AdPresenter;

import model.AdType;

import util.AdLogger;

import util.DensityUtil;

import tracking.AdEventTracker;

public class NativeBannerAd implements AdPresenter {
    private static final String TAG = "HT_AD_" + NativeBannerAd.class.getSimpleName();

    /**
     * Set only at the end of initAdLoader, so it stays false when the slot id is empty; show() and
     * destroy() both check it.
     */
    private boolean loaded;
    private String slotId;
    private AdType.AdFormat adType;
    private Activity activity;
    private PictureTextExpressAd expressAd;
    private PictureTextAdLoad adLoad;
    private PictureTextAdLoadListener adLoadListener;
    private DislikeItemClickListener dislikeListener;
    private AdListener adListener;
    private int bannerWidth;
    private int bannerHeight;
    /**
     * Filled by the impression report callback and passed back on clicks and openAdDetail; it is
     * null until the first impression report returns.
     */
    private String trackingId;

    public NativeBannerAd(AdType.AdFormat adType, Activity activity, String slotId, Boolean fullWidth, Double floatWidth, Double floatHeight) {
        this.adType = adType;
        this.activity = activity;
        this.slotId = slotId;
        // Layout mode 1 or a full-width request takes the shorter screen side, so on a 1080x2400
        // display the width is 1080 px in either orientation.
        if (AdConfigHolder.instance.getLayoutMode().equals(1) || fullWidth) {
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            bannerWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        } else {
            // The float sizes are halved before dp conversion: a floatWidth of 640 becomes 320 dp,
            // then pixels at the screen density.
            bannerWidth = DensityUtil.dp2px(this.activity, (floatWidth.floatValue()) / 2);
        }
        // Height is halved and converted the same way whatever the layout mode.
        bannerHeight = DensityUtil.dp2px(this.activity, (floatHeight.floatValue()) / 2);
        this.initAdLoader();
    }

    @Override
    public void openAdDetail() {
        AdActionHelper.getInstance().openAdDetail(activity, this.adType, this.trackingId);
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Detaches the shared banner view from its window before releasing the SDK ad; the null check
     * lets this run more than once without a second release.
     */
    public void releaseExpressAd() {
        AdFallbackManager.getInstance().getBannerWindow().removeBannerView();
        if (expressAd != null) {
            expressAd.release();
            expressAd = null;
        }
    }

    public final void initAdLoader() {

        if (TextUtils.isEmpty(this.slotId)) {
            return;
        }

        // 广告加载状态回调
        adLoadListener = new PictureTextAdLoadListener() {
            @Override
            public void onFailed(String errorCode, String errorMsg) {
                AdLogger.log(TAG, "nativeBanner load failed." + " code=" + errorCode + ", msg=" + errorMsg);
                // Moves the last request time back by 120000 ms, so anything comparing against
                // HTMonitor.lastBannerRequestTime sees this failed request as that much older.
                HTMonitor.lastBannerRequestTime -= 20000 * 6;
            }

            @Override
            public void onAdLoaded(List<PictureTextExpressAd> expressAdList) {
                // Only the first ad of the list is used; a null or empty list falls to the no-fill
                // branch, which shifts the request time like onFailed.
                if (null != expressAdList && expressAdList.size() > 0) {
                    AdLogger.log(TAG, "nativeBanner load success.");
                    // The previous ad is released before the field is overwritten, otherwise its
                    // reference would be lost without a release.
                    if (expressAd != null) {
                        expressAd.release();
                    }
                    expressAd = expressAdList.get(0);
                    expressAd.setAdListener(adListener);
                    // 不感兴趣反馈
                    expressAd.setDislikeClickListener(dislikeListener);

                    // Clearing the container first leaves only the new ad view inside it; the
                    // alpha is read from config again on every load.
                    FrameLayout nativeView = AdFallbackManager.getInstance().getBannerView(activity).findViewById(R.id.com_ht_adsdk_banner_container);
                    nativeView.removeAllViews();
                    nativeView.setAlpha(AdConfigHolder.instance.getBannerAlpha().floatValue());
                    // 获取 BannerView
                    View bannerView = expressAd.getExpressAdView();
                    nativeView.addView(bannerView);

                    // The banner view is added to the window only when it has no parent, because
                    // releaseExpressAd removes it after a click, close or dislike.
                    if (AdFallbackManager.getInstance().getBannerView(activity).getParent() == null) {
                        AdFallbackManager.getInstance().getBannerWindow().addBannerView();
                    }

                    // Layout params are applied after attachment, using the sizes computed in the
                    // constructor.
                    AdFallbackManager.getInstance().getBannerView(activity).getLayoutParams().width = bannerWidth;
                    AdFallbackManager.getInstance().getBannerView(activity).getLayoutParams().height = bannerHeight;
                    AdFallbackManager.getInstance().getBannerView(activity).findViewById(R.id.com_ht_adsdk_banner_close).setVisibility(View.VISIBLE);

                } else {
                    AdLogger.log(TAG, "加载广告失败，无广告填充");
                    HTMonitor.lastBannerRequestTime -= 20000 * 6;
                }
            }
        };

        // 广告被点击、关闭等事件回调
        adListener = new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AdLogger.log(TAG, "nativeBanner click");

                // The click report uses the tracking id from the earlier impression, and the
                // banner is then removed at once.
                AdEventTracker.getInstance().reportClick(activity, adType, trackingId, null);

                releaseExpressAd();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdLogger.log(TAG, "nativeBanner onAdClosed");
                releaseExpressAd();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                AdLogger.log(TAG, "nativeBanner show");

                // The report hands back a tracking id through the lambda, and the refresh decision
                // waits for that value.
                AdEventTracker.getInstance().reportImpression(activity, adType, trackingId, null, value -> onTrackingIdReceived(value));
            }

            private void onTrackingIdReceived(String value) {
                NativeBannerAd.this.trackingId = value;
                // A null id or "0" stops here: no impression time is stamped and no refresh
                // message is queued from this impression.
                if (NativeBannerAd.this.trackingId != null && !NativeBannerAd.this.trackingId.equals("0")) {
                    HTMonitor.lastBannerImpressionTime = System.currentTimeMillis();
                    // The message code matches the one registered in initAdLoader for the same
                    // format; the delay is bufferedRefreshDelay only for tracking id "3".
                    HTHandler.getInstance().send(
                            AdType.AdFormat.NATIVE_BANNER.equals(adType) ? 48 : 49,
                            "3".equals(trackingId) ? AdConfigHolder.bufferedRefreshDelay
                                    : AdConfigHolder.defaultRefreshDelay
                    );
                }
            }

            @Override
            public void onAdImpressionFailed(int errorCode, String reason) {
                super.onAdImpressionFailed(errorCode, reason);
                AdLogger.log(TAG, "nativeBanner onAdRenderFailed");
            }

            @Override
            public void onAdSkip(int duration) {
                super.onAdSkip(duration);
            }
        };

        // 点击不感兴趣原因后元素消失回调
        dislikeListener = new DislikeItemClickListener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onFeedItemClick(
                    int position,
                    @Nullable DislikeInfo dislikeInfo,
                    @Nullable View view
            ) {
                // Choosing any dislike reason removes the banner and releases the ad, just as a
                // close does.
                AdLogger.log(TAG, "nativeBanner onFeedItemClick");
                releaseExpressAd();
            }

            @Override
            public void onCancel() {

            }
        };
        // Only the slot id is set; the loader is built once here and reused by every show().
        AdSlot adSlot = new AdSlot.Builder()
                .setSlotId(this.slotId)
                .build();
        adLoad = new PictureTextAdLoad.Builder()
                .setAdSlot(adSlot)
                .setPictureTextAdLoadListener(adLoadListener)
                .build();

        // The refresh message that onTrackingIdReceived schedules calls show().
        HTHandler.getInstance().register(AdType.AdFormat.NATIVE_BANNER.equals(adType) ? 48 : 49, this);

        loaded = true;
    }

    @Override
    public void close() {
        releaseExpressAd();
    }

    @Override
    public void destroy() {
        // 清除对 Activity 的引用
        this.activity = null;
        // The activity reference is cleared even when never loaded; unregistering and releasing
        // are needed only after initAdLoader registered this presenter.
        if (!loaded) {
            return;
        }
        // Drops the handler registration made in initAdLoader; unlike releaseExpressAd, this path
        // does not remove the banner view from its window.
        HTHandler.getInstance().unregister(this);
        if (expressAd != null) {
            expressAd.release();
            expressAd = null;
        }
    }

    @Override
    public void show() {
        if (!loaded) {
            return;
        }

        // The request time is stamped before loadAd so the failure callbacks can shift this same
        // value back.
        HTMonitor.lastBannerRequestTime = System.currentTimeMillis();
        adLoad.loadAd();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

}
