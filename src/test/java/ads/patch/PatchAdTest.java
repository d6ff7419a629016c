/*
 * Tests the overlay ad and its reward dialog on a portrait screen 1080 px wide at density 3. Each
 * test drives PatchAd through requestShow, showWithPosition, showWithCallback, onDismiss and
 * destroy, and idles the main looper so the loader's ad arrives. It then reads the overlay's
 * views, layoutParams and flags, the game calls logged by AdTestBase, and the backend's reports.
 * The tests cover preload, placement and margins, the reward flow with pause and resume, the close
 * buttons, dismiss and destroy.
 */
package ads.patch;

import static com.hihonor.adsdk.picturetextad.PictureTextAdLoad.*;
import static com.ht.adsdk.resources.AdResourceIds.*;
import static org.junit.Assert.*;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hihonor.adsdk.base.api.feed.PictureTextExpressAd;
import com.ht.adsdk.core.config.AdConfigHolder;
import com.ht.adsdk.core.model.Position;
import com.ht.adsdk.ya.Ads;

import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** On a 1080 x 2340 px screen at density 3. */
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class PatchAdTest extends AdTestBase {
    /**
     * Centred with no margins, for tests where placement does not matter.
     */
    private static final Position CENTRE = new Position("CENTER", "CENTER", 0, 0);
    private PatchAd patchAd;

    @Before
    public void createPatchAd() {
        patchAd = new PatchAd(activity, "patch-slot", this);
    }

    private View view(int id) {
        return patchAd.patchLayout.findViewById(id);
    }

    private String place(Position position) {
        patchAd.applyPosition(position);
        return margins();
    }

    private String margins() {
        FrameLayout.LayoutParams p = patchAd.layoutParams;
        // Reads as gravity, then the left, top, right and bottom margins in px.
        return p.gravity + ": " + p.leftMargin + " " + p.topMargin + " " + p.rightMargin + " " + p.bottomMargin;
    }

    @Test
    public void preloadHoldsTheAdAndTheNextShowUsesItWithoutALoad() {
        // false preloads: the ad is loaded but not shown, and the later show uses it at once,
        // before any idle.
        patchAd.requestShow(false);
        idle();
        assertFalse(patchAd.patchShowing);
        patchAd.showWithPosition(CENTRE, false);
        assertTrue(patchAd.patchShowing);
        idle();
        // A single served ad shows that the show did not load again.
        assertEquals(1, served.size());
    }

    @Test
    public void failedOrEmptyLoadLetsALaterRequestLoad() {
        failCode = "500";
        patchAd.requestShow(true);
        idle();
        failCode = null;
        noFill = true;
        patchAd.requestShow(true);
        idle();
        // After a failed load and an empty one no ad is held, yet the third request still loads
        // and shows.
        assertNull(patchAd.expressAd);
        noFill = false;
        patchAd.requestShow(true);
        idle();
        assertTrue(patchAd.patchShowing);
    }

    @Test
    public void positionedShowCoversTheWindowWithoutRewardControls() {
        patchAd.showWithPosition(new Position("TOP", "LEFT", 40, 20), false);
        idle();
        assertSame(activity.getWindow().getDecorView(), patchAd.patchLayout.getParent());
        assertSame(patchAd.layoutParams, view(patch_ad_view).getLayoutParams());
        // Top 40 dp and left 20 dp are halved and scaled by density 3: left 20 becomes 30 px and
        // top 40 becomes 60 px.
        assertEquals((Gravity.TOP | Gravity.LEFT) + ": 30 60 0 0", margins());
        // The width is the screen minus 48 dp (144 px) on each side: 1080 − 288 = 792.
        assertEquals(1080 - 2 * 144, patchAd.layoutParams.width);
        // -1 is MATCH_PARENT, so the ad frame fills the overlay's height.
        assertEquals(-1, view(patch_frame_layout).getLayoutParams().height);
        assertEquals(View.GONE, view(patch_reward).getVisibility());
    }

    @Test
    public void marginsAreHalvedDpOnTheSidesThatThePositionNames() {
        assertEquals((Gravity.BOTTOM | Gravity.RIGHT) + ": 0 0 30 60", place(new Position("BOTTOM", "RIGHT", 40, 20)));
        // Negative margins on a named side become 0.
        assertEquals((Gravity.TOP | Gravity.LEFT) + ": 0 0 0 0", place(new Position("TOP", "LEFT", -40, -20)));
        // For CENTER the sign picks the side: negative margins go to the right and bottom,
        // positive ones to the left and top, both as halved scaled values.
        assertEquals(Gravity.CENTER + ": 0 0 30 60", place(new Position("CENTER", "CENTER", -40, -20)));
        assertEquals(Gravity.CENTER + ": 30 60 0 0", place(new Position("CENTER", "CENTER", 40, 20)));
    }

    @Test
    public void rewardDialogIsCentredPausesTheGameAndClaimPaysTheReward() {
        Ads.patchTitle = "Title";
        place(new Position("TOP", "LEFT", 40, 20));
        patchAd.showWithCallback(this);
        idle();
        // The reward dialog ignores the earlier position and is centred with no margins.
        assertEquals(Gravity.CENTER + ": 0 0 0 0", margins());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) view(patch_linear_layout)).getOrientation());
        assertEquals(View.VISIBLE, view(patch_reward).getVisibility());
        assertEquals("Title", ((TextView) view(patch_title)).getText().toString());
        view(btn_claim).performClick();
        // pause follows show when the dialog opens; claim then resumes the game, calls onReward
        // and then onClaim, in that order.
        assertEquals(List.of("show", "pause", "resume", "reward", "claim"), calls);
        idle();
        // After a claim, showPending is set once the main looper runs.
        assertTrue(patchAd.showPending);
    }

    @Test
    public void restCloseBesideTheAdResumesTheGameOnce() {
        // Orientation 2 is not portrait, so the dialog is laid out horizontally.
        AdConfigHolder.Settings.orientation = 2;
        patchAd.showWithCallback(this);
        idle();
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) view(patch_linear_layout)).getOrientation());
        view(btn_rest_close).performClick();
        // A later dismiss and a late impression failure after the rest close add no second resume
        // or close.
        patchAd.onDismiss();
        patchAd.adListener.onAdImpressionFailed(1, "again");
        assertEquals(List.of("show", "pause", "resume", "reward", "close"), calls);
    }

    @Test
    public void closeButtonHidesTheAdInRewardModeAndRemovesTheOverlayOtherwise() {
        patchAd.showWithCallback(this);
        idle();
        // In reward mode the close button releases the ad and hides its frame but keeps the dialog
        // showing; in a positioned show, the same button ends the overlay.
        view(com_ht_adsdk_native_express_close).performClick();
        assertTrue(lastAd().released);
        assertEquals(View.INVISIBLE, view(patch_frame_layout).getVisibility());
        assertTrue(patchAd.patchShowing);
        view(btn_rest_close).performClick();
        idle();
        patchAd.showWithPosition(CENTRE, false);
        view(com_ht_adsdk_native_express_close).performClick();
        assertFalse(patchAd.patchShowing);
    }

    @Test
    public void dismissDropsAWaitingShowOrRemovesTheOverlay() {
        patchAd.showWithPosition(CENTRE, false);
        // Dismissing before the loaded ad arrives drops the waiting show, so it never appears.
        patchAd.onDismiss();
        idle();
        assertFalse(patchAd.patchShowing);
        patchAd.showWithPosition(CENTRE, false);
        View overlay = patchAd.patchLayout;
        patchAd.onDismiss();
        assertNull(overlay.getParent());
    }

    @Test
    public void adEventsReachTheGameAndTheBackend() throws InterruptedException {
        AdConfigHolder.Settings.placementId = "placement";
        patchAd.showWithPosition(CENTRE, false);
        idle();
        lastAd().getExpressAdView().performClick();
        assertEquals(List.of("show", "click"), calls);
        assertTrue(lastAd().released);
        assertFalse(patchAd.patchShowing);
        idleUntil(() -> backend.received.size() == 2);
        // The impression carries the placement id and the click carries the slot id.
        assertEquals(List.of("kind=impression&format=NATIVE_XXL&id=placement", "kind=click&format=NATIVE_XXL&id=patch-slot"),
                backend.received);
        // Closed and dislike release the ad; a render failure removes the overlay.
        List<Consumer<PictureTextExpressAd>> events = List.of(ad -> ad.adListener.onAdClosed(),
                ad -> ad.dislikeClickListener.onFeedItemClick(0, null, null), ad -> ad.adListener.onAdImpressionFailed(1, "render"));
        for (Consumer<PictureTextExpressAd> event : events) {
            idle();
            patchAd.showWithPosition(CENTRE, false);
            event.accept(lastAd());
            assertFalse(patchAd.patchShowing);
            assertEquals(event != events.get(2), lastAd().released);
        }
    }

    @Test
    public void destroyReleasesTheAdRemovesTheOverlayAndEndsAWantedShow() {
        patchAd.showWithCallback(this);
        idle();
        View overlay = patchAd.patchLayout;
        patchAd.destroy();
        assertTrue(lastAd().released);
        assertNull(overlay.getParent());
        // destroy drops the activity reference and resumes the game that the dialog paused.
        assertNull(patchAd.activity);
        assertEquals(List.of("show", "pause", "resume"), calls);
        PatchAd loading = new PatchAd(activity, "patch-slot", this);
        loading.showWithPosition(CENTRE, false);
        // Destroyed while its load is still pending; later calls then build no overlay.
        loading.destroy();
        idle();
        loading.showWithPosition(CENTRE, false);
        loading.onDismiss();
        assertNull(loading.patchLayout);
    }

    @Test
    public void withoutSlotIdEveryCallReturns() {
        PatchAd none = new PatchAd(activity, "", this);
        none.requestShow(true);
        none.showWithPosition(CENTRE, false);
        none.showWithCallback(this);
        none.onDismiss();
        none.destroy();
        idle();
        assertTrue(served.isEmpty());
        // An empty slot id makes every call return at once, so nothing loads and the activity
        // reference stays.
        assertSame(activity, none.activity);
    }
}
