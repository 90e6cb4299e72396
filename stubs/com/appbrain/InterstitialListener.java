// Stand-in for the AppBrain ad SDK's InterstitialListener, which no registry serves.
package com.appbrain;

public interface InterstitialListener {

    enum InterstitialError {
    }

    void onPresented();

    void onClick();

    void onDismissed(boolean wasClicked);

    void onAdLoaded();

    void onAdFailedToLoad(InterstitialError error);
}
