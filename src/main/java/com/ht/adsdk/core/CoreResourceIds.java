/*
 * Re-exports one generated colour resource id under a nested holder class.
 */
package com.ht.adsdk.core;

import com.ht.adsdk.R;

public class CoreResourceIds {
    public static class ColorIds {
        public static final int com_ht_adsdk_white = R.color.com_ht_adsdk_white;
    }
}
