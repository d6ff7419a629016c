/*
 * Tests the banner ad on a landscape screen. Each test shows a banner and idles the main looper so
 * the loader's ad arrives. It then checks the shared view from AdFallbackManager, the HTMonitor
 * timestamps, the backend's received reports and the HTHandler refresh messages. Together the
 * tests cover placement and size, failed loads, impression and click reports, the refresh delay
 * that the tracking id selects, close and destroy.
 */
package ads.patch;

import static com.hihonor.adsdk.picturetextad.PictureTextAdLoad.*;
import static org.junit.Assert.*;
import static model.AdType.AdFormat.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hihonor.adsdk.base.api.feed.PictureTextExpressAd;
import com.ht.adsdk.R;
import com.ht.adsdk.core.config.AdConfigHolder;
import com.ht.adsdk.core.config.HTMonitor;
import com.ht.adsdk.manager.handler.HTHandler;

import fallback.AdFallbackManager;

import java.time.Duration;
import java.util.List;
import java.util.function.Consumer;

import model.AdType;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** On a 2340 x 1080 px landscape screen at density 3. */
@Config(qualifiers = "w780dp-h360dp-land-xxhdpi")
public class NativeBannerAdTest extends AdTestBase {
    private NativeBannerAd banner;

    @Before
    public void createBanner() {
        banner = newBanner(NATIVE_BANNER, true);
    }

    private NativeBannerAd newBanner(AdType.AdFormat format, boolean fullWidth) {
        return new NativeBannerAd(format, activity, "banner-slot", fullWidth, 640.0, 100.0);
    }

    private View bannerView() {
        return AdFallbackManager.getInstance().getBannerView(activity);
    }

    private void showAndAwaitImpression() throws InterruptedException {
        banner.show();
        // The impression time is set only once the report's answer is back on the main thread, so
        // this waits for the backend round trip.
        idleUntil(() -> HTMonitor.lastBannerImpressionTime != 0);
    }

    private void idleFor(long ms) {
        // Advances the main looper's clock, so delayed messages such as the refresh run without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void showPutsTheAdInTheBannerAtTheBottomOfTheWindow() {
        AdConfigHolder.instance.bannerAlpha = 0.5;
        long before = System.currentTimeMillis();
        banner.show();
        assertTrue(HTMonitor.lastBannerRequestTime >= before);
        idle();
        FrameLayout container = bannerView().findViewById(R.id.com_ht_adsdk_banner_container);
        assertSame(lastAd().getExpressAdView(), container.getChildAt(0));
        assertEquals(0.5f, container.getAlpha(), 0);
        assertEquals(View.VISIBLE, bannerView().findViewById(R.id.com_ht_adsdk_banner_close).getVisibility());
        assertSame(activity.getWindow().getDecorView(), bannerView().getParent());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) bannerView().getLayoutParams()).gravity);
        // A second show replaces the ad: the first served ad is released and the container holds
        // only the new view.
        banner.show();
        idle();
        assertTrue(served.get(0).released);
        assertEquals(1, container.getChildCount());
    }

    private String size(boolean fullWidth, int layoutMode) {
        AdConfigHolder.instance.layoutMode = layoutMode;
        newBanner(NATIVE_BANNER, fullWidth).show();
        idle();
        ViewGroup.LayoutParams params = bannerView().getLayoutParams();
        return params.width + "x" + params.height;
    }

    @Test
    public void bannerIsAsWideAsTheShorterSideOrHalfTheGivenSize() {
        // The short side is 1080 px and density is 3. Full width gives 1080, and layout mode 1
        // forces it even without full width. Otherwise the width is 960, which is 640 × 3 / 2, and
        // the height is 150 (100 × 3 / 2) in every case.
        assertEquals("1080x150", size(true, 0));
        assertEquals("1080x150", size(false, 1));
        assertEquals("960x150", size(false, 0));
    }

    @Test
    public void failedLoadOrNoFillMovesTheRequestTimeBack() {
        for (int i = 0; i < 2; i++) {
            // The first pass fails the load with code 500 and the second returns no ad; either
            // way, the request time that show() stamped moves back by exactly 120000 ms.
            failCode = i == 0 ? "500" : null;
            noFill = i == 1;
            banner.show();
            long stamped = HTMonitor.lastBannerRequestTime;
            idle();
            assertEquals(stamped - 120000, HTMonitor.lastBannerRequestTime);
        }
    }

    @Test
    public void impressionIsReportedAndItsTrackingIdRefreshesTheBanner() throws InterruptedException {
        long before = System.currentTimeMillis();
        showAndAwaitImpression();
        assertTrue(HTMonitor.lastBannerImpressionTime >= before);
        // The first report has an empty id because no tracking id exists yet; the backend's
        // default answer, 1, becomes the tracking id.
        assertEquals(List.of("kind=impression&format=NATIVE_BANNER&id="), backend.received);
        // Running past the default delay fires the refresh, which serves a second ad whose
        // impression carries id 1.
        idleFor(AdConfigHolder.defaultRefreshDelay);
        assertEquals(2, served.size());
        idleUntil(() -> backend.received.size() == 2);
        assertEquals("kind=impression&format=NATIVE_BANNER&id=1", backend.received.get(1));
    }

    /** The banner's first impression is answered with trackingId; gives when its refresh message comes, 0 for none. */
    private long refreshDelay(AdType.AdFormat format, String trackingId, int message) throws InterruptedException {
        answer = trackingId;
        newBanner(format, true).show();
        idle();
        awaitReports();
        // With no fill, the refresh loads no ad and schedules no further refresh, so the loop
        // measures only the first pending message.
        noFill = true;
        long waited = 0;
        // Counts in 1000 ms steps, so it measures delays in whole seconds; 0 means no refresh was
        // scheduled.
        for (; HTHandler.getInstance().hasMessages(message); waited += 1000) {
            idleFor(1000);
        }
        noFill = false;
        return waited;
    }

    @Test
    public void refreshDelayFollowsTheTrackingId() throws InterruptedException {
        // Id "3" selects the buffered delay and any other id the default; NATIVE_XXL refreshes
        // through message 49 instead of 48.
        assertEquals(AdConfigHolder.defaultRefreshDelay, refreshDelay(NATIVE_BANNER, "7", 48));
        assertEquals(AdConfigHolder.bufferedRefreshDelay, refreshDelay(NATIVE_BANNER, "3", 48));
        assertEquals(AdConfigHolder.defaultRefreshDelay, refreshDelay(NATIVE_XXL, "7", 49));
        // An id of "0" schedules no refresh, and neither does a failed report, which here fails
        // because the /missing path errors.
        assertEquals(0, refreshDelay(NATIVE_BANNER, "0", 48));
        AdConfigHolder.backendUrl = backend.url() + "/missing";
        assertEquals(0, refreshDelay(NATIVE_BANNER, "7", 48));
    }

    @Test
    public void clickIsReportedAndRemovesTheBannerAsClosedAndDislikeDo() throws InterruptedException {
        showAndAwaitImpression();
        // A click on the express view, the ad's onAdClosed and the dislike item each release the
        // ad and detach the banner.
        List<Consumer<PictureTextExpressAd>> events = List.of(ad -> ad.getExpressAdView().performClick(),
                ad -> ad.adListener.onAdClosed(), ad -> ad.dislikeClickListener.onFeedItemClick(0, null, null));
        for (Consumer<PictureTextExpressAd> event : events) {
            banner.show();
            idle();
            event.accept(lastAd());
            assertTrue(lastAd().released);
            assertNull(bannerView().getParent());
        }
        awaitReports();
        // Only the click is reported; the filter leaves out the impressions and the sync reports
        // from awaitReports.
        assertEquals(1, backend.received.stream().filter(event -> event.startsWith("kind=click&format=NATIVE_BANNER&id=")).count());
    }

    @Test
    public void closeAndTheCloseButtonRemoveTheBanner() {
        banner.show();
        idle();
        banner.close();
        assertTrue(lastAd().released);
        banner.show();
        idle();
        assertSame(activity.getWindow().getDecorView(), bannerView().getParent());
        bannerView().findViewById(R.id.com_ht_adsdk_banner_close).performClick();
        assertNull(bannerView().getParent());
    }

    @Test
    public void adDetailOpensForTheTrackingIdOnly() throws InterruptedException {
        // There is no impression yet, so there is no tracking id and no activity starts.
        banner.openAdDetail();
        assertNull(shadowOf(activity).getNextStartedActivity());
        showAndAwaitImpression();
        banner.openAdDetail();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(backend.url() + "/detail?format=NATIVE_BANNER&id=1", intent.getDataString());
    }

    @Test
    public void destroyReleasesTheAdAndStopsTheRefresh() throws InterruptedException {
        showAndAwaitImpression();
        banner.destroy();
        assertTrue(lastAd().released);
        // Even past the longest refresh delay no second ad is served, so destroy dropped the
        // pending refresh.
        idleFor(AdConfigHolder.bufferedRefreshDelay);
        assertEquals(1, served.size());
    }

    @Test
    public void loadedOnceALoaderIsBuiltAndNothingLoadsWithoutSlotId() {
        // A slot id is enough to count as loaded; with a null slot id, show() neither stamps a
        // request time nor loads.
        assertTrue(banner.isLoaded());
        NativeBannerAd none = new NativeBannerAd(NATIVE_BANNER, activity, null, true, 640.0, 100.0);
        assertFalse(none.isLoaded());
        HTMonitor.lastBannerRequestTime = 0;
        none.show();
        idle();
        assertEquals(0, HTMonitor.lastBannerRequestTime);
        assertTrue(served.isEmpty());
    }
}
