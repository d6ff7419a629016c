/*
 * Reports click and impression events as HTTP GETs to backendUrl + "/event", carrying kind, format
 * and id in the query. One background thread sends the reports in the order they were made. For an
 * impression, the first line of the response, the tracking id, is posted back to the main looper
 * for the caller's callback; click results are dropped.
 */
package tracking;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ht.adsdk.core.config.AdConfigHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import model.AdType;

import util.AdLogger;

/**
 * Sends ad events to the backend (AdConfigHolder.backendUrl) over HTTP, off the main thread.
 */
public class AdEventTracker {
    private static final String TAG = "HT_AD_" + AdEventTracker.class.getSimpleName();
    private static final AdEventTracker instance = new AdEventTracker();
    /**
     * A single thread keeps the reports in order, and each callback is posted after the earlier
     * ones; AdTestBase.awaitReports relies on this.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    public static AdEventTracker getInstance() {
        return instance;
    }

    public void reportClick(Activity activity, AdType.AdFormat format, String id, String extra) {
        executor.execute(() -> send("click", format, id));
    }

    /**
     * The callback gets the backend's answer, the new tracking id, on the main thread, or null when the
     * report fails.
     */
    public void reportImpression(Activity activity, AdType.AdFormat format, String id, String extra, Consumer<String> callback) {
        executor.execute(() -> {
            String trackingId = send("impression", format, id);
            // Posted even when trackingId is null, so the callback must accept null.
            new Handler(Looper.getMainLooper()).post(() -> callback.accept(trackingId));
        });
    }

    private String send(String kind, AdType.AdFormat format, String id) {
        // An impression for NATIVE_BANNER with no id gives
        // "kind=impression&format=NATIVE_BANNER&id="; a present id is URL-encoded.
        String query = "kind=" + kind + "&format=" + format + "&id=" + (id == null ? "" : Uri.encode(id));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AdConfigHolder.backendUrl + "/event?" + query).openConnection();
            // For an error status such as 404, HttpURLConnection.getInputStream throws an
            // IOException, so the report returns null; an empty body also gives null through
            // readLine.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                return reader.readLine();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            AdLogger.error(TAG, kind + " report failed: " + e);
            return null;
        }
    }
}
