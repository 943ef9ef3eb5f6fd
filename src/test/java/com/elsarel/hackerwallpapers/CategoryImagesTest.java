/*
 * Opens categoryImagesActivity directly with the three extras the app passes and checks each
 * listing kind against Backend's data. The kinds are a paging category grid, the popular grid,
 * favourites taken from shared preferences, and failure paths that only toast. open and grid are
 * static helpers; grid waits until the adapter holds exactly the expected number of items.
 */
package com.elsarel.hackerwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class CategoryImagesTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    static ActivityController<categoryImagesActivity> open(String action, String id, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), categoryImagesActivity.class)
                .putExtra("action_type", action).putExtra("cat_id", id).putExtra("cat_name", name);
        // setup() brings the activity to resumed, so its first request is already sent when this
        // returns. The controller is returned so that a test can pause and resume the activity.
        return Robolectric.buildActivity(categoryImagesActivity.class, intent).setup();
    }

    static imageAdapter grid(categoryImagesActivity activity, int size) {
        RecyclerView grid = activity.findViewById(R.id.allCatImagesRecycler);
        // Waiting on an exact count, not just on a non-null adapter, keeps a test from reading the
        // list between pages.
        Backend.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == size);
        return (imageAdapter) grid.getAdapter();
    }

    private static void setFavourites(String... ids) {
        // commit() writes synchronously, so the activity sees the new set on its next read.
        // Calling this with no ids stores an empty set.
        RuntimeEnvironment.getApplication().getSharedPreferences("appSettings", 0).edit()
                .putStringSet("myFavs", new HashSet<>(Arrays.asList(ids))).commit();
    }

    @Test
    public void categoryGridPagesByFiftyUpToItsSizeAndBackCloses() {
        categoryImagesActivity activity = open("category", "1", "Matrix").get();
        assertEquals("Matrix", ((TextView) activity.findViewById(R.id.pageHeaderTxt)).getText().toString());
        // The first page has 50 items. Scrolling to the bottom fetches the next page, and the grid
        // ends at 60, all in category "1".
        grid(activity, 50);
        Backend.scrollToBottom(activity.findViewById(R.id.catListScroller));
        for (imageModel image : grid(activity, 60).imageList) {
            assertEquals("1", image.getCategoryID());
        }
        activity.findViewById(R.id.backBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void popularGridStartsWithTheMostPopular() {
        categoryImagesActivity activity = open("popular", "", "Popular Wallpapers").get();
        // Wallpaper "27" must come first, as the most popular in the project's data.
        assertEquals("27", grid(activity, 50).imageList.get(0).getImageID());
    }

    @Test
    public void favouritesShowStoredIdsAndReloadOnResumeWhenChanged() {
        // The padded " 5" is still expected to count, which gives 2 items with "2" first.
        setFavourites("2", " 5");
        ActivityController<categoryImagesActivity> controller = open("myFavs", "", "My Favourites");
        assertEquals("2", grid(controller.get(), 2).imageList.get(0).getImageID());

        // Pausing, changing the set and resuming is expected to reload the grid, now 1 item, "5".
        controller.pause();
        setFavourites("5");
        controller.resume();
        assertEquals("5", grid(controller.get(), 1).imageList.get(0).getImageID());

        controller.pause();
        // An empty set leaves no adapter and toasts "No Favourites Found", the same result as
        // never having saved any.
        setFavourites();
        controller.resume();
        assertEquals("No Favourites Found", ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) controller.get().findViewById(R.id.allCatImagesRecycler)).getAdapter());
    }

    @Test
    public void failedRequestStopsTheLoadingAnimationAndToasts() {
        // With the server stopped, the request fails; setUp's next start brings the server back
        // for the following test.
        Backend.stop();
        categoryImagesActivity activity = open("category", "1", "Matrix").get();
        Backend.await(() -> activity.findViewById(R.id.gridLoading).getVisibility() == View.GONE);
        assertEquals("error Occurred", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noFavouritesAndUnknownActionOnlyToast() {
        categoryImagesActivity favs = open("myFavs", "", "My Favourites").get();
        assertEquals("No Favourites Found", ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) favs.findViewById(R.id.allCatImagesRecycler)).getAdapter());

        // An action_type the activity does not list, here "latest", leaves no adapter and only
        // toasts "error Occurred".
        categoryImagesActivity unknown = open("latest", "", "Latest").get();
        assertEquals("error Occurred", ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) unknown.findViewById(R.id.allCatImagesRecycler)).getAdapter());
    }
}
