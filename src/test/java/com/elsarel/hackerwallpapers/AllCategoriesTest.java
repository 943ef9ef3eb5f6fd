/*
 * Drives the categories tab of MainActivity against Backend's server. With the project's data,
 * categories and promos fill their two lists, a category tap opens the grid with the right extras
 * after one interstitial, and a promo tap opens its link. With data that has no promo rows, the
 * promo section stays hidden. tearDown restores the project's data after every test, because serve
 * changes the data for every later test in the JVM.
 */
package com.elsarel.hackerwallpapers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AllCategoriesTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        Backend.restart(new File("stubs/backend"));
    }

    private void openCategories() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.navCategories);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View item(RecyclerView list, int position) {
        // A holder exists only once the adapter is set and the row has been laid out, so this
        // waits on the looper instead of failing on a null holder.
        Backend.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsCategoriesAndPromosAndOpensThem() {
        openCategories();
        RecyclerView categories = main.findViewById(R.id.allCategoryRecyclerView);
        RecyclerView promos = main.findViewById(R.id.similarAppsRecyclerView);
        Backend.await(() -> categories.getAdapter() != null);
        // With the project's data there are 3 category rows and 2 promos. Category position 1 is
        // "Terminal", whose ID is "2".
        assertEquals(3, categories.getAdapter().getItemCount());
        assertEquals("Terminal", ((TextView) item(categories, 1).findViewById(R.id.categoryName)).getText().toString());
        assertEquals(View.VISIBLE, promos.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.similarAppsText).getVisibility());
        assertEquals(2, promos.getAdapter().getItemCount());

        item(categories, 1).performClick();
        Intent grid = Backend.nextStarted();
        assertEquals(categoryImagesActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals("2", grid.getStringExtra("cat_id"));
        assertEquals("Terminal", grid.getStringExtra("cat_name"));
        assertEquals("category", grid.getStringExtra("action_type"));
        // One interstitial shown, together with the started grid, means the grid opened through
        // the ad callback.
        assertEquals(1, Backend.adsShown("interstitial"));

        item(promos, 1).performClick();
        Intent link = Backend.nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.neonkeys", link.getDataString());
    }

    @Test
    public void promoListStaysHiddenWhenTheAnswerHasNoPromos() throws Exception {
        // Data with one category row and no promo row, in data.txt's pipe-separated form.
        Backend.serve("category|7|Solo|green.png\n");
        openCategories();
        RecyclerView categories = main.findViewById(R.id.allCategoryRecyclerView);
        Backend.await(() -> categories.getAdapter() != null);
        assertEquals(1, categories.getAdapter().getItemCount());
        // With no promos, both the list and its heading stay GONE, and the loading view is hidden
        // once the answer is in.
        assertEquals(View.GONE, main.findViewById(R.id.similarAppsRecyclerView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.similarAppsText).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.categoryLoading).getVisibility());
    }
}
