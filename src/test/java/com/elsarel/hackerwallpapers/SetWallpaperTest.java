/*
 * Opens setWallpaperActivity with the extras the grid would pass and checks one feature per test:
 * switching between the full image and the scroll view, closing, favourites, downloads, pro
 * downloads behind a rewarded ad, home and lock wallpapers, sharing, reports, related wallpapers
 * and the rating prompt. Results are read back from the "appSettings" preferences, from
 * Robolectric's shadows of DownloadManager, WallpaperManager, toasts and dialogs, and from
 * Backend's popularity and ad counters. Popularity changes arrive asynchronously, so tests wait
 * for them with Backend.await. They call Backend.settle before asserting that repeating an action
 * left popularity unchanged.
 */
package com.elsarel.hackerwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetWallpaperTest {
    /**
     * The same image URL serves as both full image and thumbnail for every wallpaper opened here.
     */
    private static final String IMAGE = "http://127.0.0.1:8089/images/blue.png";
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.elsarel.hackerwallpapers";
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("appSettings", 0);
        // The permission is granted before any activity opens, so the download and set-wallpaper
        // flows already hold WRITE_EXTERNAL_STORAGE.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runs the screen through create, start and resume with the given wallpaper id and a pro flag
     * of "y" or "n"; the category is always "1".
     */
    private setWallpaperActivity open(String id, String pro) {
        Intent intent = new Intent(app, setWallpaperActivity.class).putExtra("wallpaper_id", id).putExtra("cat_id", "1")
                .putExtra("imageLink", IMAGE).putExtra("thumbnailLink", IMAGE).putExtra("ispro", pro);
        return Robolectric.buildActivity(setWallpaperActivity.class, intent).setup().get();
    }

    /**
     * Waits until the main image holds a BitmapDrawable, meaning the picture has arrived; setting
     * and sharing work from the shown bitmap, so those tests need this first.
     */
    private static setWallpaperActivity loaded(setWallpaperActivity detail) {
        Backend.await(() -> ((ImageView) detail.findViewById(R.id.mainImage)).getDrawable() instanceof BitmapDrawable);
        return detail;
    }

    /**
     * Acts on the dialog shown last, which is the sheet or report dialog opened by the click just
     * before.
     */
    private static void clickInLatestDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /**
     * fixedView being visible must coincide with scrollView being GONE; any other mix fails the
     * assert, so each call also proves the two views are never both shown or both hidden.
     */
    private static boolean showsFullImage(setWallpaperActivity detail) {
        boolean full = detail.findViewById(R.id.fixedView).getVisibility() == View.VISIBLE;
        assertEquals(full, detail.findViewById(R.id.scrollView).getVisibility() == View.GONE);
        return full;
    }

    @Test
    public void imageTapsZoomButtonsBackButtonsAndBackKeyToggleOrClose() {
        setWallpaperActivity detail = open("1", "n");
        // The screen opens on the full image; every tap on an image or a zoom button flips to the
        // other view.
        assertTrue(showsFullImage(detail));
        detail.findViewById(R.id.mainImage).performClick();
        assertFalse(showsFullImage(detail));
        detail.findViewById(R.id.mainImage2).performClick();
        assertTrue(showsFullImage(detail));
        detail.findViewById(R.id.zoomOutBtn).performClick();
        assertFalse(showsFullImage(detail));
        detail.findViewById(R.id.zoomInBtn).performClick();
        assertTrue(showsFullImage(detail));
        // Back from the full image only switches to the scroll view; only the second back, taken
        // from the scroll view, finishes the activity.
        detail.onBackPressed();
        assertFalse(showsFullImage(detail));
        assertFalse(detail.isFinishing());
        detail.onBackPressed();
        assertTrue(detail.isFinishing());

        // Each view has its own back button, and either one finishes the activity directly, even
        // from the initial full-image view.
        for (int back : new int[] {R.id.backBtn, R.id.backBtn2}) {
            setWallpaperActivity other = open("1", "n");
            other.findViewById(back).performClick();
            assertTrue(other.isFinishing());
        }
    }

    @Test
    public void favouriteToggleStoresIdSwapsIconChangesPopularityAndShowsEverySecondAd() {
        setWallpaperActivity detail = open("8", "n");
        int before = Backend.popularity("8");
        ImageView icon = detail.findViewById(R.id.favIcon);
        // Adding wallpaper 8 puts its id into the myFavs string set, tints the icon favred and
        // raises popularity by 2; this first toggle shows no interstitial.
        detail.findViewById(R.id.favBtn).performClick();
        assertTrue(prefs.getStringSet("myFavs", null).contains("8"));
        assertEquals(app.getColor(R.color.favred), icon.getImageTintList().getDefaultColor());
        assertEquals("Added to Favourites", ShadowToast.getTextOfLatestToast());
        Backend.await(() -> Backend.popularity("8") == before + 2);
        assertEquals(0, Backend.adsShown("interstitial"));

        // Removing it takes the id out, tints the icon black and lowers popularity by the same 2;
        // this second toggle shows the interstitial, so ads come on every second toggle.
        detail.findViewById(R.id.favBtn).performClick();
        assertFalse(prefs.getStringSet("myFavs", null).contains("8"));
        assertEquals(app.getColor(R.color.black), icon.getImageTintList().getDefaultColor());
        Backend.await(() -> Backend.popularity("8") == before);
        assertEquals(1, Backend.adsShown("interstitial"));
    }

    @Test
    public void downloadQueuesTheImageAndRaisesPopularityOncePerWallpaper() {
        int before = Backend.popularity("4");
        setWallpaperActivity detail = open("4", "n");
        detail.findViewById(R.id.downloadBtn).performClick();
        assertEquals("Download Started", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(Uri.parse(IMAGE), shadowOf(request).getUri());
        // The file goes under Pictures/wallpapers as Wallpaper_<digits>_<digits>.jpg; the pattern
        // allows repeated slashes before "wallpapers".
        assertTrue(shadowOf(request).getDestination().getPath().matches(".*/Pictures/+wallpapers/Wallpaper_\\d+_\\d+\\.jpg"));
        // The first download of wallpaper 4 raises popularity by 10.
        Backend.await(() -> Backend.popularity("4") == before + 10);

        // A second click on this screen and a click on a freshly opened screen for the same id
        // each queue a request (3 in all). Popularity stays at before + 10, so the raise happens
        // once per wallpaper even across screen instances.
        detail.findViewById(R.id.downloadBtn).performClick();
        open("4", "n").findViewById(R.id.downloadBtn).performClick();
        assertEquals(3, shadowOf(downloads).getRequestCount());
        Backend.settle();
        assertEquals(before + 10, Backend.popularity("4"));
    }

    @Test
    public void proDownloadWaitsForTheRewardedAd() {
        // A pro wallpaper's download shows one rewarded ad and no interstitial, and the single
        // queued request shows the reward path still leads to the download.
        open("10", "y").findViewById(R.id.downloadBtn).performClick();
        assertEquals(1, Backend.adsShown("rewarded ad"));
        assertEquals(0, Backend.adsShown("interstitial"));
        assertEquals(1, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void setWallpaperSheetSetsHomeAndLockScreenAndRaisesPopularityOnce() {
        int before = Backend.popularity("5");
        setWallpaperActivity detail = loaded(open("5", "n"));
        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        detail.findViewById(R.id.setWallpaperBtn).performClick();
        // Choosing home screen from the sheet sets the FLAG_SYSTEM bitmap, toasts success and
        // raises popularity by 10.
        clickInLatestDialog(R.id.setHomeScreenLayout);
        assertEquals("Wallpaper Set Successfully", ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
        Backend.await(() -> Backend.popularity("5") == before + 10);

        // The second set button opens the same sheet. The lock and both options set the wallpaper
        // too, but popularity stays at before + 10, as with downloads.
        detail.findViewById(R.id.setWallpaperBtn2).performClick();
        clickInLatestDialog(R.id.setLockScreenLayout);
        assertNotNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK));
        detail.findViewById(R.id.setWallpaperBtn).performClick();
        clickInLatestDialog(R.id.setBothLayout);
        assertEquals("Wallpaper Set Successfully", ShadowToast.getTextOfLatestToast());
        Backend.settle();
        assertEquals(before + 10, Backend.popularity("5"));
    }

    @Test
    public void shareSendsTheShownBitmapAndStoreLinkThroughAChooser() {
        loaded(open("7", "n")).findViewById(R.id.shareWallpaperBtn).performClick();
        Intent chooser = Backend.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND whose stream extra carries the shown image and whose
        // text is the store link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(STORE, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reportMailsTheReasonAndLowersPopularityOnce() {
        int before = Backend.popularity("6");
        setWallpaperActivity detail = open("6", "n");
        detail.findViewById(R.id.reportImageBtn).performClick();
        clickInLatestDialog(R.id.requestRemoval);
        Intent mail = Backend.nextStarted();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // A null fragment shows that the '#' in "Report Wallpaper #6" was percent-encoded; left
        // raw, it would end the scheme-specific part and cut the subject short.
        assertNull(mail.getData().getFragment());
        String mailto = mail.getData().getSchemeSpecificPart();
        assertTrue(mailto.startsWith("contact@example.com?subject=Report Wallpaper #6&body=Hey,\n"));
        assertTrue(mailto.contains("Wallpaper #6 to be removed from your app, Hacker Wallpapers."));
        // A removal request lowers popularity by 2.
        Backend.await(() -> Backend.popularity("6") == before - 2);

        // A second report, this time choosing inappropriate, mails again with its own reason, but
        // popularity is not lowered a second time.
        detail.findViewById(R.id.reportImageBtn).performClick();
        clickInLatestDialog(R.id.reportInappropriate);
        assertTrue(Backend.nextStarted().getData().getSchemeSpecificPart().contains("as it is inappropriate"));
        Backend.settle();
        assertEquals(before - 2, Backend.popularity("6"));
    }

    @Test
    public void relatedWallpapersAreTheCategoryWithoutTheCurrentInPagesOfFifty() {
        setWallpaperActivity detail = open("1", "n");
        // The related list belongs to the scroll view, so the image tap switches to that view
        // first.
        detail.findViewById(R.id.mainImage).performClick();
        RecyclerView related = detail.findViewById(R.id.relatedWallpapers);
        // The first page holds 50 items. Scrolling the scroll view to its bottom loads the next
        // page, adding 9 for 59, and the loop checks that all are category 1 and none is the
        // current wallpaper.
        Backend.await(() -> related.getAdapter() != null && related.getAdapter().getItemCount() == 50);
        Backend.scrollToBottom(detail.findViewById(R.id.scrollView));
        Backend.await(() -> related.getAdapter().getItemCount() == 59);
        for (imageModel image : ((imageAdapter) related.getAdapter()).imageList) {
            assertEquals("1", image.getCategoryID());
            assertFalse(image.getImageID().equals("1"));
        }
    }

    @Test
    public void ratingDialogOnEveryTenthOpeningUntilRatedOrNever() {
        // The count rises on each opening: 8 becomes 9 with no dialog, then 10 shows the dialog
        // and resets the stored count to 0.
        prefs.edit().putInt("rating_count", 8).commit();
        open("1", "n");
        assertNull(ShadowDialog.getLatestDialog());
        open("1", "n");
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertEquals(0, prefs.getInt("rating_count", -1));
        // Five stars change the button to "Submit" and hide the never button; submitting opens the
        // store link and sets shown_rating.
        rating.findViewById(R.id.star5).performClick();
        assertEquals("Submit", ((TextView) rating.findViewById(R.id.cta)).getText().toString());
        assertEquals(View.INVISIBLE, rating.findViewById(R.id.neverBtn).getVisibility());
        rating.findViewById(R.id.cta).performClick();
        assertEquals(STORE, Backend.nextStarted().getDataString());
        assertTrue(prefs.getBoolean("shown_rating", false));

        // shown_rating is cleared so that the next opening, the tenth, prompts again.
        prefs.edit().putInt("rating_count", 9).putBoolean("shown_rating", false).commit();
        open("1", "n");
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.star3).performClick();
        // Three stars, then never, closes the dialog without starting anything, yet still sets
        // shown_rating.
        again.findViewById(R.id.neverBtn).performClick();
        assertFalse(again.isShowing());
        assertNull(Backend.nextStarted());
        assertTrue(prefs.getBoolean("shown_rating", false));

        // With shown_rating now true, a tenth opening shows no new dialog; the latest dialog is
        // still the one dismissed above.
        prefs.edit().putInt("rating_count", 9).commit();
        open("1", "n");
        assertSame(again, ShadowDialog.getLatestDialog());
    }
}
