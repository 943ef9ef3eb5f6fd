/*
 * Clicks tiles in the category 1 wallpaper grid and checks what a tap does. setUp opens the
 * category screen, waits for its first 50 tiles and keeps the RecyclerView. tap() clicks a tile's
 * mainImage and returns the intent that click started, so tests can read the detail screen's
 * extras and the interstitial count after each tap.
 */
package com.elsarel.hackerwallpapers;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageAdapterTest {
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        categoryImagesActivity activity = CategoryImagesTest.open("category", "1", "Matrix").get();
        CategoryImagesTest.grid(activity, 50);
        grid = activity.findViewById(R.id.allCatImagesRecycler);
    }

    private Intent tap(int position) {
        // A holder exists only once the grid has laid out that position, so this wait keeps the
        // next line from dereferencing null.
        Backend.await(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.mainImage).performClick();
        return Backend.nextStarted();
    }

    @Test
    public void tapOpensDetailWithTheWallpapersExtras() {
        // Position 2 is the third tile, wallpaper 3, which is pro; position 0 is not pro.
        Intent detail = tap(2);
        assertEquals(setWallpaperActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("wallpaper_id"));
        assertEquals("1", detail.getStringExtra("cat_id"));
        assertEquals("y", detail.getStringExtra("ispro"));
        assertEquals("http://127.0.0.1:8089/images/green.png", detail.getStringExtra("imageLink"));
        assertEquals("http://127.0.0.1:8089/images/green.png", detail.getStringExtra("thumbnailLink"));
        assertEquals("n", tap(0).getStringExtra("ispro"));
    }

    @Test
    public void proAlwaysShowsAnInterstitialOthersEverySecondTap() {
        // Ordinary taps on position 0 show an interstitial on every second tap, so the count after
        // each tap runs 0, 1, 1, 2.
        long[] expected = {0, 1, 1, 2};
        for (long shown : expected) {
            tap(0);
            assertEquals(shown, Backend.adsShown("interstitial"));
        }
        // Each pro tap adds one (2 to 4) without moving the ordinary alternation: the fifth
        // ordinary tap shows none (still 4) and the sixth shows one (5).
        tap(2);
        tap(2);
        assertEquals(4, Backend.adsShown("interstitial"));
        tap(0);
        assertEquals(4, Backend.adsShown("interstitial"));
        tap(0);
        assertEquals(5, Backend.adsShown("interstitial"));
    }
}
