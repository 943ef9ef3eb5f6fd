/*
 * Checks HomeFragment inside a fresh MainActivity, built in setUp against Backend's server. The
 * top slider must open a category grid or a promo link. The popular strip must page sideways and
 * save a splash image. The home grid must page as the outer scroll view reaches its end. The two
 * "view all" controls must lead to the popular grid and to the categories tab.
 */
package com.elsarel.hackerwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.denzcoskun.imageslider.ImageSlider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static int count(RecyclerView list) {
        // -1 marks a list with no adapter yet, so an await on a count cannot pass before the list
        // is set up.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void sliderOpensCategoryGridOrPromoLink() {
        // The slider's first child is a ViewPager2, and the ViewPager2's first child is its inner
        // RecyclerView. The test reaches the slides through that layout, so it depends on both
        // libraries keeping it.
        ViewPager2 pager = (ViewPager2) ((ImageSlider) main.findViewById(R.id.topSlider)).getChildAt(0);
        Backend.await(() -> main.findViewById(R.id.topSliderBox).getVisibility() == View.VISIBLE
                && pager.getAdapter().getItemCount() == 5);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        Backend.await(() -> pages.findViewHolderForAdapterPosition(0) != null);
        pages.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent grid = Backend.nextStarted();
        assertEquals(categoryImagesActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals("1", grid.getStringExtra("cat_id"));
        assertEquals("Matrix", grid.getStringExtra("cat_name"));
        assertEquals("category", grid.getStringExtra("action_type"));

        // Passing false jumps straight to slide 3, so its holder is bound without an animation to
        // wait for.
        pager.setCurrentItem(3, false);
        Backend.await(() -> pages.findViewHolderForAdapterPosition(3) != null);
        pages.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent promo = Backend.nextStarted();
        assertEquals(Intent.ACTION_VIEW, promo.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.codeclock", promo.getDataString());
    }

    @Test
    public void promoWithAStoreLinkOpensTheLink() throws Exception {
        // allCategoriesAdapter treats only http and https IDs as links. The slider is expected to
        // open this store-scheme ID as a link as well.
        Backend.serve("category|7|Solo|green.png\npromo|market://details?id=com.example.codeclock|orange.png\n");
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ViewPager2 pager = (ViewPager2) ((ImageSlider) main.findViewById(R.id.topSlider)).getChildAt(0);
            Backend.await(() -> pager.getAdapter().getItemCount() == 2);
            pager.setCurrentItem(1, false);
            RecyclerView pages = (RecyclerView) pager.getChildAt(0);
            Backend.await(() -> pages.findViewHolderForAdapterPosition(1) != null);
            pages.findViewHolderForAdapterPosition(1).itemView.performClick();
            Intent promo = Backend.nextStarted();
            assertEquals(Intent.ACTION_VIEW, promo.getAction());
            assertEquals("market://details?id=com.example.codeclock", promo.getDataString());
        } finally {
            // finally brings back the project's data even when an assertion fails, because serve
            // changes the data for every later test in the JVM.
            Backend.restart(new File("stubs/backend"));
        }
    }

    @Test
    public void popularStripPagesAtItsEndSavesSplashImageAndViewAllOpensPopularGrid() {
        RecyclerView strip = main.findViewById(R.id.popularWallpapers);
        // The strip first shows 50 items, and the splash-image preference must already hold the
        // first item's thumbnail URL.
        Backend.await(() -> count(strip) == 50);
        assertEquals(View.GONE, main.findViewById(R.id.popularLoading).getVisibility());
        String firstThumbnail = ((imageAdapter) strip.getAdapter()).imageList.get(0).getThumbnailURL();
        assertEquals(firstThumbnail, RuntimeEnvironment.getApplication()
                .getSharedPreferences("WallpaperSettings", 0).getString("splashImage", null));

        // Scrolling far past the end brings the next page. A total of 74 means the second page
        // added 24 items and paging stopped at the end of the data.
        strip.scrollBy(100000, 0);
        Backend.await(() -> count(strip) == 74);
        // settle gives any further request time to land. A first visible position above 40 shows
        // that adding the page did not reset the strip to its start.
        Backend.settle();
        assertTrue(((LinearLayoutManager) strip.getLayoutManager()).findFirstVisibleItemPosition() > 40);

        main.findViewById(R.id.viewAllPopular).performClick();
        Intent grid = Backend.nextStarted();
        assertEquals(categoryImagesActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals("popular", grid.getStringExtra("action_type"));
        // "View all" for popular passes an empty cat_id, not null.
        assertEquals("", grid.getStringExtra("cat_id"));
    }

    @Test
    public void homeGridShowsFirstCategoryPagesOfFiftyAndViewAllOpensCategories() {
        RecyclerView grid = main.findViewById(R.id.allWallpapers);
        // The home grid takes its title and items from the first category, "Matrix" with ID "1",
        // in pages of 50 up to 60.
        Backend.await(() -> count(grid) == 50);
        assertEquals("Matrix", ((TextView) main.findViewById(R.id.mainCategoryName)).getText().toString());
        for (imageModel image : ((imageAdapter) grid.getAdapter()).imageList) {
            assertEquals("1", image.getCategoryID());
        }

        Backend.scrollToBottom(main.findViewById(R.id.homeScrollView));
        Backend.await(() -> count(grid) == 60);

        main.findViewById(R.id.viewAllCatsTxt).performClick();
        // "View all" switches tabs by a fragment replace, so the check looks at which fragment now
        // holds R.id.mainfragment.
        Backend.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.mainfragment) instanceof AllCategoriesFragment);
    }
}
