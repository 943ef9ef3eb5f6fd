// Stand-in for the Yodo1 MAS ad SDK, which no registry here serves: only what the app calls.
package com.yodo1.mas.interstitial;

public interface Yodo1MasInterstitialAdListener {
    void onInterstitialAdClosed(Yodo1MasInterstitialAd ad);

    void onInterstitialAdFailedToOpen(Yodo1MasInterstitialAd ad);
}
