// Stand-in for the Yodo1 MAS ad SDK, which no registry here serves: only what the app calls.
package com.yodo1.mas.reward;

public interface Yodo1MasRewardAdListener {
    void onRewardAdEarned(Yodo1MasRewardAd ad);

    void onRewardAdClosed(Yodo1MasRewardAd ad);

    void onRewardAdFailedToOpen(Yodo1MasRewardAd ad);
}
