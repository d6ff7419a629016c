/*
 * Shared setup for the ad tests. Before each test it starts a StubBackend whose answer can be set,
 * points the SDK at it, resets the static settings and loader flags that tests change, and builds
 * a plain Activity. The test class itself acts as the game's listener, callback and hook, logging
 * each call's name in calls. Helpers run the main looper until background reports arrive, and
 * after each test awaitReports runs so that no report is still in flight when the backend stops.
 */
package ads.patch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import backend.StubBackend;

import callback.AdEventListener;
import callback.AdShowCallback;

import com.hihonor.adsdk.base.api.feed.PictureTextExpressAd;
import com.hihonor.adsdk.picturetextad.PictureTextAdLoad;
import com.ht.adsdk.core.config.AdConfigHolder;
import com.ht.adsdk.core.config.HTMonitor;
import com.ht.adsdk.ya.Ads;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import model.AdType;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tracking.AdEventTracker;

/** A game Activity, its listener, callback and hook, the stand-in backend and the default settings, for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase implements AdEventListener, AdShowCallback, Ads.GameHook {
    /** The tracking id that the backend answers; null answers as the stand-in does. */
    protected String answer;
    protected StubBackend backend;
    protected Activity activity;
    /** The game's listener, callback and hook calls, in order. */
    protected final List<String> calls = new ArrayList<>();

    public void onReward() { calls.add("reward"); }
    public void onClick() { calls.add("click"); }
    public void onShow() { calls.add("show"); }
    public void onClose() { calls.add("close"); }
    public void onClaim() { calls.add("claim"); }
    public void pause() { calls.add("pause"); }
    public void resume() { calls.add("resume"); }

    @Before
    public void setUpGame() throws IOException {
        // The override reads the answer field on every request, so a test may change it between
        // reports.
        backend = new StubBackend() {
            @Override
            protected String answer() {
                return answer != null ? answer : super.answer();
            }
        };
        AdConfigHolder.backendUrl = backend.url();
        // These settings are static and persist between tests, so every test starts from the same
        // values.
        AdConfigHolder.instance.layoutMode = 0;
        AdConfigHolder.instance.bannerAlpha = 1.0;
        AdConfigHolder.Settings.orientation = 1;
        AdConfigHolder.Settings.placementId = null;
        HTMonitor.lastBannerImpressionTime = 0;
        // served lists the ads PictureTextAdLoad has handed out, a set failCode makes a load fail,
        // and noFill makes it return no ad.
        PictureTextAdLoad.served.clear();
        PictureTextAdLoad.failCode = null;
        PictureTextAdLoad.noFill = false;
        Ads.patchTitle = null;
        Ads.gameHook = this;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopBackend() throws InterruptedException {
        // Waits for queued reports first, so none is still sending when the server stops.
        awaitReports();
        backend.stop();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds, as the backend's answers arrive. */
    protected void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Sleeping 10 ms between idles lets the tracker thread and the backend run; the assertion
        // fails the test after 5 s.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    /** Waits until the reports sent so far have had their answers handed on. */
    protected void awaitReports() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        // This report queues behind every earlier one on the tracker's single thread, and its
        // callback is posted after theirs, so once it runs all earlier answers have been handled.
        // The "sync" impression also lands in the backend's received list.
        AdEventTracker.getInstance().reportImpression(activity, AdType.AdFormat.NATIVE_XXL, "sync", null, id -> done.set(true));
        idleUntil(done::get);
    }

    protected PictureTextExpressAd lastAd() {
        // Throws IndexOutOfBoundsException when nothing has been served yet.
        return PictureTextAdLoad.served.get(PictureTextAdLoad.served.size() - 1);
    }
}
