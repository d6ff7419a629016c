/*
 * Single main-looper handler that turns delayed message codes into banner refreshes. A presenter
 * registers for a code, send() posts that code after a delay, and handleMessage calls the
 * registered presenter's show() when the message runs. unregister() forgets the presenter and also
 * cancels its pending codes, so a destroyed banner is not shown again.
 */
package com.ht.adsdk.manager.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import presenter.AdPresenter;

/**
 * Delayed messages on the main thread. Messages 48 and 49 refresh the banner registered for them.
 */
public class HTHandler extends Handler {
    private static HTHandler instance;
    private final Map<Integer, AdPresenter> presenters = new HashMap<>();

    private HTHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * Built lazily on the first call; synchronized so that two threads cannot each build one.
     */
    public static synchronized HTHandler getInstance() {
        if (instance == null) {
            instance = new HTHandler();
        }
        return instance;
    }

    public void send(int what, long delayMs) {
        sendEmptyMessageDelayed(what, delayMs);
    }

    /**
     * The message what calls the presenter's show(); a later presenter for the same message takes its place.
     */
    public void register(int what, AdPresenter presenter) {
        presenters.put(what, presenter);
    }

    /**
     * Takes the presenter off its messages and drops those still pending.
     */
    public void unregister(AdPresenter presenter) {
        presenters.entrySet().removeIf(entry -> {
            if (entry.getValue() != presenter) {
                return false;
            }
            removeMessages(entry.getKey());
            return true;
        });
    }

    @Override
    public void handleMessage(Message msg) {
        // Looked up on delivery, so a presenter registered after send() still gets the message,
        // and a code with no presenter is ignored.
        AdPresenter presenter = presenters.get(msg.what);
        if (presenter != null) {
            presenter.show();
        }
    }
}
