/*
 * Re-exports the generated id of the overlay ad's layout.
 */
package com.ht.adsdk.resources;

import com.ht.adsdk.R;

public class AdLayoutIds {
    public static final int com_ht_adsdk_layout_native_patch = R.layout.com_ht_adsdk_layout_native_patch;
}
