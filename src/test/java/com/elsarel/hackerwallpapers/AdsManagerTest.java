/*
 * Checks adsManager both through the screens that use it and directly, with Backend's server
 * running. Banner boxes must hold a banner view of the right height. Every interstitial or
 * rewarded request must end in the right callback. Shown ads are counted from the ad SDK's log
 * lines through Backend.adsShown.
 */
package com.elsarel.hackerwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;

import com.yodo1.mas.banner.Yodo1MasBannerAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

    @Before
    public void setUp() throws Exception {
        // start does nothing when a server already runs, so every test class can call it and share
        // one server.
        Backend.start();
    }

    @Test
    public void screensShowBannersOfTheirSizeInTheirBoxes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout banner = main.findViewById(R.id.BannerBox1);
        LinearLayout rectangle = main.findViewById(R.id.BannerBox2);
        assertTrue(banner.getChildAt(0) instanceof Yodo1MasBannerAdView);
        assertTrue(rectangle.getChildAt(0) instanceof Yodo1MasBannerAdView);
        // Heights are in pixels: a standard banner is 50 dp and a rectangle 250 dp, so at density
        // 1.5 they come to 75 and 375.
        float density = main.getResources().getDisplayMetrics().density;
        assertEquals((int) (50 * density), banner.getChildAt(0).getLayoutParams().height);
        assertEquals((int) (250 * density), rectangle.getChildAt(0).getLayoutParams().height);

        setWallpaperActivity detail = Robolectric.buildActivity(setWallpaperActivity.class).setup().get();
        // setWallpaperActivity is expected to fill BannerBox2 only after a delay: the box is empty
        // right after setup and filled after two seconds of looper time.
        assertEquals(0, ((LinearLayout) detail.findViewById(R.id.BannerBox2)).getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(((LinearLayout) detail.findViewById(R.id.BannerBox)).getChildAt(0) instanceof Yodo1MasBannerAdView);
        assertTrue(((LinearLayout) detail.findViewById(R.id.BannerBox2)).getChildAt(0) instanceof Yodo1MasBannerAdView);
    }

    @Test
    public void interstitialsAndRewardedAdsRunTheirCallbacks() {
        // The counts below expect both ad kinds to be loaded when each show call runs, including
        // the interstitial reloaded after the first one closes.
        adsManager ads = new adsManager(Robolectric.buildActivity(MainActivity.class).setup().get());
        List<String> ran = new ArrayList<>();
        ads.showInterstitial(() -> {
            ran.add("after interstitial");
            return null;
        });
        ads.showInterstitial();
        ads.loadRewardedAds(() -> {
            ran.add("rewarded");
            return null;
        }, () -> {
            ran.add("failed");
            return null;
        });
        // All callbacks have already run when the calls return, with no looper idling. The
        // no-argument showInterstitial adds nothing, and "failed" is absent because the rewarded
        // ad was shown and earned.
        assertEquals(List.of("after interstitial", "rewarded"), ran);
        assertEquals(2, Backend.adsShown("interstitial"));
        assertEquals(1, Backend.adsShown("rewarded ad"));
    }
}
