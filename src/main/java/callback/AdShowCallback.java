/*
 * PatchAdTest expects onClaim after the listener's onReward, and onClose after it on a rest close.
 */
package callback;

/**
 * The game's callback for the reward dialog's two buttons.
 */
public interface AdShowCallback {
    void onClose();

    void onClaim();
}
