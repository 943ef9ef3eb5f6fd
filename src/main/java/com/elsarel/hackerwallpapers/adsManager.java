/*
 * Wraps the ad SDK's banner view and its shared interstitial and rewarded singletons for one
 * Activity. The constructor starts loading both full-screen ads, so a later show call can find one
 * ready. Each show call has two paths. If an ad is ready, it installs a listener that reloads the
 * ad and runs the caller's callback when the ad ends, then shows it. If not, it queues a reload
 * and runs the callback at once. Every callback goes through run, which makes checked exceptions
 * unchecked.
 */
package com.elsarel.hackerwallpapers;

import android.app.Activity;
import android.widget.LinearLayout;

import com.yodo1.mas.banner.Yodo1MasBannerAdSize;
import com.yodo1.mas.banner.Yodo1MasBannerAdView;
import com.yodo1.mas.interstitial.Yodo1MasInterstitialAd;
import com.yodo1.mas.interstitial.Yodo1MasInterstitialAdListener;
import com.yodo1.mas.reward.Yodo1MasRewardAd;
import com.yodo1.mas.reward.Yodo1MasRewardAdListener;

import java.util.concurrent.Callable;

/**
 * Banners, interstitials and rewarded ads of one screen. A callback runs the action behind the ad
 * once the ad is done, or at once when no ad can be shown, so the action always happens.
 */
public class adsManager {
    /**
     * Serves both as the banner's context and as the argument of every load and show call; it is
     * the only state the class keeps.
     */
    private Activity activity;

    public adsManager(Activity activity){
        this.activity = activity;
        Yodo1MasInterstitialAd.getInstance().loadAd(activity);
        Yodo1MasRewardAd.getInstance().loadAd(activity);
    }

    public void showBannerAds(LinearLayout bannerBox){
        showBannerAds(bannerBox, Yodo1MasBannerAdSize.Banner);
    }

    public void showBannerAds(LinearLayout bannerBox, Yodo1MasBannerAdSize size){
        Yodo1MasBannerAdView banner = new Yodo1MasBannerAdView(activity);
        banner.setAdSize(size);
        // Old views are removed first, so calling this again on the same box replaces the earlier
        // banner instead of stacking a second one.
        bannerBox.removeAllViews();
        bannerBox.addView(banner);
        banner.loadAd();
    }

    public void showInterstitial(){
        // The no-argument form passes a callback that does nothing, so both forms share the ready
        // and not-ready paths.
        showInterstitial(() -> null);
    }

    public void showInterstitial(Callable<Void> afterAd){
        Yodo1MasInterstitialAd interstitial = Yodo1MasInterstitialAd.getInstance();
        // When no ad is ready, a reload is queued for next time and afterAd runs right away, so
        // the user never waits on an ad that is not there.
        if (!interstitial.isLoaded()){
            interstitial.loadAd(activity);
            run(afterAd);
            return;
        }
        // Closing the ad and failing to open it both reload the ad and then run afterAd, so the
        // action behind the ad happens on either outcome.
        interstitial.setAdListener(new Yodo1MasInterstitialAdListener() {
            @Override
            public void onInterstitialAdClosed(Yodo1MasInterstitialAd ad) {
                ad.loadAd(activity);
                run(afterAd);
            }

            @Override
            public void onInterstitialAdFailedToOpen(Yodo1MasInterstitialAd ad) {
                ad.loadAd(activity);
                run(afterAd);
            }
        });
        interstitial.showAd(activity);
    }

    public void loadRewardedAds(Callable<Void> onRewarded){
        loadRewardedAds(onRewarded, () -> null);
    }

    public void loadRewardedAds(Callable<Void> onRewarded, Callable<Void> onFailed){
        Yodo1MasRewardAd rewardAd = Yodo1MasRewardAd.getInstance();
        // Here the not-ready path runs onFailed, not onRewarded, so no reward is granted without
        // an ad.
        if (!rewardAd.isLoaded()){
            rewardAd.loadAd(activity);
            run(onFailed);
            return;
        }
        rewardAd.setAdListener(new Yodo1MasRewardAdListener() {
            @Override
            public void onRewardAdEarned(Yodo1MasRewardAd ad) {
                // Only earning runs onRewarded; closing just reloads. A user who closes the ad
                // before earning gets neither callback.
                run(onRewarded);
            }

            @Override
            public void onRewardAdClosed(Yodo1MasRewardAd ad) {
                ad.loadAd(activity);
            }

            @Override
            public void onRewardAdFailedToOpen(Yodo1MasRewardAd ad) {
                ad.loadAd(activity);
                run(onFailed);
            }
        });
        rewardAd.showAd(activity);
    }

    /**
     * Callable.call declares Exception, so a callback's exception is wrapped in RuntimeException.
     * It then propagates out of the show call or listener method instead of being swallowed.
     */
    private static void run(Callable<Void> callback){
        try {
            callback.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
