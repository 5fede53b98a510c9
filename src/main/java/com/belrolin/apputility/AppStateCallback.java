package com.belrolin.apputility;

/**
 * Implemented by the game's scripts and handed to AppStateListener.setCallback.
 */
public interface AppStateCallback {

    void onForeground();

    void onBackground();

}
