// Stand-in for the AppBrain ad SDK's InterstitialBuilder, which no registry serves. A preload
// ends a moment later on the main looper; show presents the ad as one log line, then dismisses it.
package com.appbrain;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialBuilder {

    private InterstitialListener listener;
    private Runnable onDone;

    public static InterstitialBuilder create() {
        return new InterstitialBuilder();
    }

    public InterstitialBuilder setAdId(AdId adId) {
        return this;
    }

    public InterstitialBuilder setListener(InterstitialListener listener) {
        this.listener = listener;
        return this;
    }

    public InterstitialBuilder setOnDoneCallback(Runnable onDone) {
        this.onDone = onDone;
        return this;
    }

    public InterstitialBuilder preload(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded());
        return this;
    }

    public boolean show(Context context) {
        Log.d("AppBrain", "interstitial shown");
        listener.onPresented();
        listener.onDismissed(false);
        onDone.run();
        return true;
    }
}
