/*
 * Tests the settings tab of MainActivity. setUp opens the main screen, selects navSettings and
 * idles the main looper so userFragment is in place. click() taps a view by id and idles again, so
 * the resulting dialog, intent or fragment change is done before the asserts. The tests cover the
 * theme dialog, favourites and all-categories rows, outgoing links, sharing and the rate-app
 * dialog.
 */
package com.elsarel.hackerwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.elsarel.hackerwallpapers";
    private ActivityController<MainActivity> controller;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.forgetEarlierActivities();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("appSettings", 0);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.navSettings);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        controller.get().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void themeDialogStoresTheChoiceAndAppliesItsNightMode() {
        // The stored theme is the list position plus one, so 1, 2 and 3 mean follow-system, no and
        // yes. The picks run 2, 1, 0 so each differs from the last, and the run ends on
        // follow-system, restoring the static default for later tests.
        int[] modes = {AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES};
        for (int choice : new int[] {2, 1, 0}) {
            click(R.id.changeThemeLayout);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView options = dialog.getListView();
            // The dialog pre-checks the stored theme minus one; with nothing stored, the default 1
            // checks position 0.
            assertEquals(prefs.getInt("theme", 1) - 1, options.getCheckedItemPosition());
            // performItemClick needs the row view itself, so the test waits until the list has
            // laid out all three rows.
            Backend.await(() -> options.getChildCount() == 3);
            options.performItemClick(options.getChildAt(choice), choice, choice);
            assertEquals(choice + 1, prefs.getInt("theme", 0));
            assertEquals(modes[choice], AppCompatDelegate.getDefaultNightMode());
            assertFalse(dialog.isShowing());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void favouritesAndAllCategoriesOpenTheirScreens() {
        click(R.id.myFavsLayout);
        Intent favs = Backend.nextStarted();
        assertEquals(categoryImagesActivity.class.getName(), favs.getComponent().getClassName());
        // Favourites reuse categoryImagesActivity, telling it apart by action_type "myFavs", and
        // opening them shows one interstitial.
        assertEquals("myFavs", favs.getStringExtra("action_type"));
        assertEquals("My Favourites", favs.getStringExtra("cat_name"));
        assertEquals(1, Backend.adsShown("interstitial"));

        click(R.id.allCatsLayout);
        // The all-categories row swaps the main fragment in place instead of starting an activity.
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.mainfragment) instanceof AllCategoriesFragment);
    }

    @Test
    public void linksShareAndBugReportLeaveTheApp() {
        click(R.id.moreAppsLayout);
        // The links use the same local host and port the images come from.
        assertEquals("http://127.0.0.1:8089/all-apps", Backend.nextStarted().getDataString());
        click(R.id.privacyPolicyLayout);
        assertEquals("http://127.0.0.1:8089/privacy-policy.php?pkg=com.elsarel.hackerwallpapers", Backend.nextStarted().getDataString());
        click(R.id.reportBugLayout);
        assertEquals("mailto:contact@example.com?subject=Contact Regarding Hacker Wallpapers App&body=", Backend.nextStarted().getDataString());

        click(R.id.shareAppLayout);
        // Sharing the app sends plain text holding the store link through a chooser.
        Intent chooser = Backend.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(STORE, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateAppOpensTheStoreForFourStarsAndAnAdForFewer() {
        click(R.id.rateAppLayout);
        Dialog rating = ShadowDialog.getLatestDialog();
        rating.findViewById(R.id.star4).performClick();
        rating.findViewById(R.id.cta).performClick();
        // Four stars plus the button opens the store link and sets shown_rating.
        assertEquals(STORE, Backend.nextStarted().getDataString());
        assertTrue(prefs.getBoolean("shown_rating", false));

        // The settings row opens the dialog again even though shown_rating is already true.
        click(R.id.rateAppLayout);
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.star2).performClick();
        again.findViewById(R.id.cta).performClick();
        // Two stars plus the button start nothing; they show one interstitial and close the dialog
        // instead.
        assertEquals(null, Backend.nextStarted());
        assertEquals(1, Backend.adsShown("interstitial"));
        assertFalse(again.isShowing());
    }
}
