// Stand-in for the Yodo1 MAS ad SDK, which no registry here serves: the ad is "watched" at once
// (a log line under the tag Yodo1Mas), then the reward is earned and the ad closed.
package com.yodo1.mas.reward;

import android.app.Activity;
import android.util.Log;

public class Yodo1MasRewardAd {
    private static final Yodo1MasRewardAd instance = new Yodo1MasRewardAd();
    private Yodo1MasRewardAdListener listener;
    private boolean loaded;

    public static Yodo1MasRewardAd getInstance() {
        return instance;
    }

    public void setAdListener(Yodo1MasRewardAdListener listener) {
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
            listener.onRewardAdFailedToOpen(this);
            return;
        }
        loaded = false;
        Log.i("Yodo1Mas", "rewarded ad shown");
        listener.onRewardAdEarned(this);
        listener.onRewardAdClosed(this);
    }
}
