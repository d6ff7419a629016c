/*
 * Re-exports the generated view ids of the overlay layout: its ad frame, close buttons, reward
 * panel, and title and content text.
 */
package com.ht.adsdk.resources;

import com.ht.adsdk.R;

public class AdResourceIds {
    public static final int patch_linear_layout = R.id.patch_linear_layout;
    public static final int patch_frame_layout = R.id.patch_frame_layout;
    public static final int patch_ad_view = R.id.patch_ad_view;
    public static final int com_ht_adsdk_native_express_close = R.id.com_ht_adsdk_native_express_close;
    /**
     * PatchAdTest expects this panel to be GONE for a positioned show and VISIBLE in the reward
     * dialog.
     */
    public static final int patch_reward = R.id.patch_reward;
    public static final int btn_rest_close = R.id.btn_rest_close;
    public static final int btn_claim = R.id.btn_claim;
    public static final int patch_title = R.id.patch_title;
    public static final int patch_content = R.id.patch_content;
}
