/*
 * Declares the three ad events the game is told about: reward, click and show.
 */
package callback;

/**
 * The game's listener for an ad's events.
 */
public interface AdEventListener {
    void onReward();

    void onClick();

    void onShow();
}
