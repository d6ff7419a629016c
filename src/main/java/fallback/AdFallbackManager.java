/*
 * Keeps one banner view and one window helper for the whole app. getBannerView inflates the banner
 * layout for the asking activity, and BannerWindow attaches that same view to the activity's decor
 * view or detaches it. The view's close button always detaches it through the shared window.
 */
package fallback;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ht.adsdk.R;

/**
 * Holds the banner's view and the window it shows in.
 */
public class AdFallbackManager {
    private static final AdFallbackManager instance = new AdFallbackManager();
    private final BannerWindow bannerWindow = new BannerWindow();
    private View bannerView;

    public static AdFallbackManager getInstance() {
        return instance;
    }

    /**
     * The activity's banner view, made on first use; its close button removes the banner.
     */
    public View getBannerView(Activity activity) {
        // A different activity gets a fresh view, because the old one is bound to the old
        // activity's context.
        if (bannerView == null || bannerView.getContext() != activity) {
            bannerView = LayoutInflater.from(activity).inflate(R.layout.com_ht_adsdk_banner, null);
            bannerView.findViewById(R.id.com_ht_adsdk_banner_close).setOnClickListener(v -> bannerWindow.removeBannerView());
        }
        return bannerView;
    }

    public BannerWindow getBannerWindow() {
        return bannerWindow;
    }

    public class BannerWindow {
        /**
         * Attaches the banner to its activity's window at the bottom centre; the caller sets its size.
         */
        public void addBannerView() {
            // getBannerView must have run first. The view's context is the activity it was
            // inflated for, and ViewGroup.addView throws if the view still has a parent, so it
            // must be detached before it is added again.
            ViewGroup decorView = (ViewGroup) ((Activity) bannerView.getContext()).getWindow().getDecorView();
            decorView.addView(bannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }

        public void removeBannerView() {
            // Does nothing when no view exists or it is already detached, so repeated calls are
            // harmless.
            if (bannerView != null && bannerView.getParent() != null) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
        }
    }
}
