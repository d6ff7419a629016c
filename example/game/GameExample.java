/*
 * Runs the whole game flow under Robolectric. The test starts a local StubBackend, points
 * AdConfigHolder.backendUrl at it and builds GameActivity, whose onCreate sets the dialog text and
 * pause hook, then shows a banner and the reward dialog. The main looper is idled until the
 * banner's impression report comes back, the dialog state is printed, and the activity is torn
 * down so onDestroy releases both ads before the backend stops. Each listener, callback and hook
 * call prints with a "game: " prefix, so the console shows the order of events.
 */
package game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import ads.patch.NativeBannerAd;
import ads.patch.PatchAd;

import backend.StubBackend;

import callback.AdEventListener;
import callback.AdShowCallback;

import com.ht.adsdk.core.config.AdConfigHolder;
import com.ht.adsdk.core.config.HTMonitor;
import com.ht.adsdk.ya.Ads;

import model.AdType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's part: an Activity that shows the banner and opens the reward dialog. Robolectric is its host
 * here, and the stand-in backend runs on this machine. Run it with: mvn test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /** The game's Activity: its own listener, reward callback and pause and resume hook. */
    public static class GameActivity extends Activity implements AdEventListener, AdShowCallback, Ads.GameHook {
        NativeBannerAd banner;
        PatchAd patchAd;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Ads.patchTitle = "Daily reward";
            Ads.patchContent = "Watch the ad for 100 coins";
            // Set before the reward dialog shows, so its pause and resume calls reach this
            // activity.
            Ads.gameHook = this;
            banner = new NativeBannerAd(AdType.AdFormat.NATIVE_BANNER, this, "banner-slot", true, 640.0, 100.0);
            banner.show();
            patchAd = new PatchAd(this, "patch-slot", this);
            patchAd.showWithCallback(this);
        }

        @Override
        protected void onDestroy() {
            banner.destroy();
            patchAd.destroy();
            super.onDestroy();
        }

        public void onReward() { say("listener onReward"); }
        public void onClick() { say("listener onClick"); }
        public void onShow() { say("listener onShow"); }
        public void onClose() { say("callback onClose"); }
        public void onClaim() { say("callback onClaim"); }
        public void pause() { say("game paused"); }
        public void resume() { say("game resumed"); }
    }

    static void say(String line) {
        System.out.println("game: " + line);
    }

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output, AdLogger's included, to the console.
        ShadowLog.stream = System.out;
        StubBackend backend = new StubBackend();
        // The setting that the game gives: where the ad backend is.
        AdConfigHolder.backendUrl = backend.url();
        // setup() runs create, start and resume, so both ads have been asked to show and their
        // reports may be queued when it returns.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // The main thread runs until the banner's impression report has its tracking id back.
        for (long end = System.currentTimeMillis() + 10000; HTMonitor.lastBannerImpressionTime == 0
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            // Runs the main-thread work that the tracker thread posts, such as the impression
            // callback; after 10 s the loop stops without failing.
            shadowOf(Looper.getMainLooper()).idle();
        }
        say("reward dialog showing: " + game.get().patchAd.patchShowing);
        // Destroying the activity calls onDestroy, which releases the banner and the dialog while
        // the backend is still up.
        game.pause().stop().destroy();
        backend.stop();
    }
}
