/*
 * Checks start-up and main navigation. The splash screen applies the stored theme and loads its
 * image, then after two seconds of main-looper time it starts MainActivity and finishes. The
 * bottom bar swaps the fragment held in R.id.mainfragment.
 */
package com.elsarel.hackerwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashAndMainTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.forgetEarlierActivities();
    }

    @Test
    public void splashAppliesThemeShowsImageAndOpensMainWithHomeAfterTwoSeconds() {
        Context app = RuntimeEnvironment.getApplication();
        // The stored theme 3 gives MODE_NIGHT_YES. The mode is reset right after the check because
        // AppCompatDelegate's default night mode is static and would carry into later tests.
        app.getSharedPreferences("appSettings", 0).edit().putInt("theme", 3).commit();
        splashActivity splash = Robolectric.buildActivity(splashActivity.class).setup().get();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

        // Nothing is started until the looper advances; idling 2000 ms runs the delayed start.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Backend.await(() -> ((ImageView) splash.findViewById(R.id.splashBg)).getDrawable() != null);
        // MainActivity opened with the splash's own intent shows HomeFragment first.
        assertTrue(shownFragment(Robolectric.buildActivity(MainActivity.class, next).setup().get()) instanceof HomeFragment);
    }

    @Test
    public void bottomBarSwitchesHomeCategoriesAndSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView bar = main.findViewById(R.id.bottomNavigation);
        bar.setSelectedItemId(R.id.navSettings);
        // Idling runs the queued fragment transaction before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(main) instanceof userFragment);
        bar.setSelectedItemId(R.id.navCategories);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(main) instanceof AllCategoriesFragment);
        bar.setSelectedItemId(R.id.navHome);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(main) instanceof HomeFragment);
    }

    /**
     * Asserts the container holds a fragment, so a missing one fails here rather than in
     * instanceof, which would only return false.
     */
    private static Fragment shownFragment(MainActivity main) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.mainfragment);
        assertNotNull(fragment);
        return fragment;
    }
}
