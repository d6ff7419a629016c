/*
 * Declares the calls that preload, show, place, dismiss and release an overlay ad, with or without
 * the reward dialog.
 */
package controller;

import callback.AdShowCallback;

import com.ht.adsdk.core.model.Position;

/**
 * What the game calls on an overlay ad.
 */
public interface AdController {
    void onDismiss();

    void showWithCallback(AdShowCallback showCallback);

    void showWithPosition(Position position, boolean rewardMode);

    void requestShow(boolean show);

    void destroy();
}
