/*
 * Static hand-off between the game and the overlay ad: the dialog text, plus the hook the ad uses
 * to pause and resume the game.
 */
package com.ht.adsdk.ya;

public class Ads {
    /**
     * The reward dialog's title and text; when null the layout's own text stays.
     */
    public static String patchTitle;
    public static String patchContent;
    /**
     * The game's pause and resume hook, handed in by the game; with none the calls do nothing.
     */
    public static GameHook gameHook;

    /**
     * PatchAdTest expects pause right after onShow when the reward dialog opens, and a single
     * resume when it ends by a button or by destroy.
     */
    public interface GameHook {
        void pause();

        void resume();
    }

    public static void gamePause() {
        if (gameHook != null) {
            gameHook.pause();
        }
    }

    public static void gameResume() {
        if (gameHook != null) {
            gameHook.resume();
        }
    }
}
