/*
 * Declares the banner ad's calls for loading state, showing, closing, pausing and releasing.
 */
package presenter;

/**
 * What the game calls on a banner ad.
 */
public interface AdPresenter {
    void openAdDetail();

    boolean isLoaded();

    void close();

    void destroy();

    void show();

    void pause();

    void resume();
}
