// Stand-in for the Yodo1 MAS ad SDK, which no registry here serves: the ad is "shown" at once
// (a log line under the tag Yodo1Mas) and reported closed to its listener.
package com.yodo1.mas.interstitial;

import android.app.Activity;
import android.util.Log;

public class Yodo1MasInterstitialAd {
    private static final Yodo1MasInterstitialAd instance = new Yodo1MasInterstitialAd();
    private Yodo1MasInterstitialAdListener listener;
    private boolean loaded;

    public static Yodo1MasInterstitialAd getInstance() {
        return instance;
    }

    public void setAdListener(Yodo1MasInterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the loaded flag at once when the activity is not null; no ad is fetched, whereas the
     * SDK loads an ad over the network in the background.
     */
    public void loadAd(Activity activity) {
        loaded = activity != null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void showAd(Activity activity) {
        if (!loaded || activity == null) {
            listener.onInterstitialAdFailedToOpen(this);
            return;
        }
        loaded = false;
        Log.i("Yodo1Mas", "interstitial shown");
        listener.onInterstitialAdClosed(this);
    }
}
