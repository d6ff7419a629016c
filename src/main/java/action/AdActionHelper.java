/*
 * Builds the backend's detail-page URL for an ad and hands it to the system as an ACTION_VIEW
 * intent; one eagerly made instance serves every caller.
 */
package action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ht.adsdk.core.config.AdConfigHolder;

import model.AdType;

import util.AdLogger;

public class AdActionHelper {
    private static final String TAG = "HT_AD_" + AdActionHelper.class.getSimpleName();
    private static final AdActionHelper instance = new AdActionHelper();

    public static AdActionHelper getInstance() {
        return instance;
    }

    /**
     * Opens the ad's detail page on the backend; with no tracking id yet it logs and opens nothing.
     */
    public void openAdDetail(Activity activity, AdType.AdFormat format, String trackingId) {
        if (trackingId == null) {
            AdLogger.info(TAG, "openAdDetail: no tracking id yet");
            return;
        }
        // For NATIVE_BANNER and id "1" this is backendUrl + "/detail?format=NATIVE_BANNER&id=1";
        // Uri.encode escapes reserved characters in the id.
        Uri page = Uri.parse(AdConfigHolder.backendUrl + "/detail?format=" + format + "&id=" + Uri.encode(trackingId));
        activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
    }
}
