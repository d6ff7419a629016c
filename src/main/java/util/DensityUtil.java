/*
 * Converts dp to pixels for the context's screen.
 */
package util;

import android.content.Context;

public class DensityUtil {
    /**
     * dp times the display density, rounded: 48 dp at density 3 is 144 px.
     */
    public static int dp2px(Context context, float dp) {
        // Math.round on a float rounds halves up, so 1.5 dp at density 3 is 4.5 and gives 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
