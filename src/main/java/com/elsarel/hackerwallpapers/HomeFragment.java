/*
 * Builds the home screen from three server requests: a top slider of categories and promos, a
 * horizontal strip of popular wallpapers, and a two-column grid of the first category's
 * wallpapers, together with two banner ads. onCreateView sets up ads and click handlers, then
 * starts the category and popular requests side by side. The category response sets mainCategoryID
 * and mainCategoryName and only then calls showImages, so the grid request always follows the
 * category request. Each image list keeps every fetched item, while homeLoaded and popularLoaded
 * count how many are shown. Scroll listeners raise these counts by loadPerView and rebuild the
 * adapters with that many leading items.
 */
package com.elsarel.hackerwallpapers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.denzcoskun.imageslider.ImageSlider;
import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.interfaces.ItemClickListener;
import com.denzcoskun.imageslider.models.SlideModel;
import com.yodo1.mas.banner.Yodo1MasBannerAdSize;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View view;
    private Context context;
    /**
     * Empty until the category response supplies its first entry; if that array is empty,
     * showImages queries with an empty category and shows a blank title.
     */
    private String mainCategoryID = "";
    private String mainCategoryName= "";
    private String domainLink;
    private adsManager ads;
    /**
     * Page size for both paged lists: with 120 wallpapers the shown count goes 50, 100, 120 and
     * then stops growing.
     */
    private int loadPerView = 50;
    /**
     * Number of leading homeimageList items in the grid's adapter; always between 0 and the list
     * size.
     */
    private int homeLoaded = 0;
    /**
     * Same count for the popular strip, kept in step with popularimageList.
     */
    private int popularLoaded = 0;
    private ArrayList<imageModel> popularimageList = new ArrayList<>();
    private ArrayList<imageModel> homeimageList = new ArrayList<>();
    /**
     * Name of the private preferences file where the popular response saves the splash image.
     */
    private String WALLPAPER_PREF = "WallpaperSettings";
    private SharedPreferences.Editor ed;



    public HomeFragment(adsManager adsManager){

    }

    public HomeFragment(){

    }

    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        context = view.getContext();
        ads = new adsManager(getActivity());
        // Two banner slots: the first uses the manager's default size, the second a medium
        // rectangle.
        ads.showBannerAds(view.findViewById(R.id.BannerBox1));
        ads.showBannerAds(view.findViewById(R.id.BannerBox2), Yodo1MasBannerAdSize.IABMediumRectangle);
        domainLink = context.getString(R.string.domain_link);

        TextView viewAllCat = view.findViewById(R.id.viewAllCatsTxt);
        viewAllCat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transaction is not added to the back stack, so pressing back does not return
                // to this fragment through it.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.mainfragment, new AllCategoriesFragment());
                ft.commit();
            }
        });

        TextView popularAll = view.findViewById(R.id.viewAllPopular);
        popularAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty cat_id together with action_type "popular" tells categoryImagesActivity
                // to list popular wallpapers rather than one category.
                Intent categoryAllImages = new Intent(context, categoryImagesActivity.class);
                categoryAllImages.putExtra("cat_name", "Popular Wallpapers");
                categoryAllImages.putExtra("cat_id", "");
                categoryAllImages.putExtra("action_type", "popular");
                // The activity is started from inside the callback given to showInterstitial, so
                // it opens only when the ads manager invokes that callback.
                ads.showInterstitial(() -> {
                    context.startActivity(categoryAllImages);
                    return null;
                });

            }
        });

        // The two requests run independently and may answer in either order; each fills its own
        // views and lists.
        loadCategories();

        showPopularWallpapers();

        //Home Section

        NestedScrollView mainScroll = view.findViewById(R.id.homeScrollView);

        mainScroll.setSmoothScrollingEnabled(true);

// Attach listener to track scroll changes

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mainScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // At the bottom: show the next page of wallpapers
                    if(!mainScroll.canScrollVertically(1)){
                        // Before showImages has data the list is empty and 0 < 0 fails, so
                        // reaching the bottom early does nothing.
                        if(homeLoaded < homeimageList.size()) {
                            ArrayList<imageModel> newImages = new ArrayList<>();
                            // With 120 items and 50 shown, this gives min(120, 100) = 100, and the
                            // loop copies items 0 through 99.
                            homeLoaded =  Math.min(homeimageList.size(), (homeLoaded + loadPerView));
                            for (int i = 0; i < homeLoaded; i++) {
                                newImages.add(homeimageList.get(i));
                            }

                            // The grid keeps the two-column layout manager set in showImages; only
                            // its adapter is replaced.
                            RecyclerView categoryImages = view.findViewById(R.id.allWallpapers);
                            categoryImages.setHasFixedSize(true);

                            categoryImages.setNestedScrollingEnabled(false);
                            imageAdapter categoryImagesAdapter = new imageAdapter(newImages, getContext(), getActivity(), ads);

                            categoryImagesAdapter.setHasStableIds(true);

                            // setAdapter replaces the previous adapter with one holding the longer
                            // prefix, so all rows are bound again.
                            categoryImages.setAdapter(categoryImagesAdapter);


                        }
                    }

                }
            });
        }
        return view;
    }

    /**
     * Resets popularimageList, then requests the popular endpoint with the package name; on
     * success it saves the splash image, shows the first page and adds paging on horizontal
     * scroll.
     */
    private void showPopularWallpapers(){
        popularimageList = new ArrayList<>();
        LottieAnimationView loading = view.findViewById(R.id.popularLoading);
        loading.setVisibility(View.VISIBLE);

        // This queue is built on the application context, while the other two methods use the
        // fragment view's context.
        RequestQueue queue = Volley.newRequestQueue(getContext().getApplicationContext());


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, domainLink+"api/popular.php?pkg="+getContext().getApplicationContext().getPackageName(), null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                queue.stop();
                try {
                    JSONArray allImages = response.getJSONArray("wallpapers");
                    for(int i=0; i<allImages.length(); i++){
                        JSONObject currentImage = allImages.getJSONObject(i);
                        String id = currentImage.getString("wallpaperId");
                        String thumbnail = currentImage.getString("thumbnail");
                        String hdImage = currentImage.getString("hdImage");
                        String categoryId = currentImage.getString("categoryId");
                        boolean isPro = currentImage.getBoolean("isPro");
                        // The first popular thumbnail is saved as the splash image
                        if(i==0){
                            // commit writes synchronously; with an empty wallpapers array nothing
                            // is written and any earlier splashImage value stays.
                            ed = context.getSharedPreferences(WALLPAPER_PREF, Context.MODE_PRIVATE).edit();
                            ed.putString("splashImage", thumbnail);
                            ed.commit();
                        }
                        popularimageList.add(new imageModel(hdImage, thumbnail, id, isPro, categoryId));
                    }
                    // For example, 30 results show all 30, while 80 results show 50 and leave 30
                    // for paging.
                    popularLoaded = Math.min(popularimageList.size(), loadPerView);
                    ArrayList<imageModel> newImages = new ArrayList<>();

                    for(int i=0;i<popularLoaded;i++){
                        newImages.add(popularimageList.get(i));
                    }

                    loading.setVisibility(View.GONE);
                    RecyclerView allImagesView = view.findViewById(R.id.popularWallpapers);

                    // Horizontal and not reversed, so the strip's end is on the right.
                    allImagesView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
                    allImagesView.setHasFixedSize(true);

                    allImagesView.setNestedScrollingEnabled(false);

                    imageAdapter popularImagesAdapter = new imageAdapter(newImages, getContext(), getActivity(), true, ads);

                    allImagesView.setAdapter(popularImagesAdapter);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                       // The listener is attached only after data arrives, so paging on the strip
                       // cannot run against an empty list.
                       allImagesView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                            @Override
                            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                                // canScrollHorizontally(1) returns false once the strip cannot
                                // move further toward its end.
                                if(!allImagesView.canScrollHorizontally(1)){
                                    if(popularLoaded < popularimageList.size()) {
                                        ArrayList<imageModel> newImages = new ArrayList<>();
                                        // With 80 items and 50 shown, this gives min(80, 100) =
                                        // 80, showing the last 30.
                                        popularLoaded =  Math.min(popularimageList.size(), (popularLoaded + loadPerView));
                                        for (int i = 0; i < popularLoaded; i++) {
                                            newImages.add(popularimageList.get(i));
                                        }

                                        // Looks up the same RecyclerView as allImagesView.
                                        RecyclerView popularImages = view.findViewById(R.id.popularWallpapers);

                                        imageAdapter popularImagesAdapterPagination = new imageAdapter(newImages, context, getActivity(), true, ads);

                                        // Swapping keeps the shown items, so the strip stays where it was scrolled.
                                       popularImages.swapAdapter(popularImagesAdapterPagination, false);


                                    }
                                }

                            }
                        });
                    }


                } catch (JSONException e) {
                  // The loading animation is hidden only after a full parse, so a parse failure
                  // leaves it visible and no adapter is set.
                  Log.d("apiError", "Error in All Images");
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                loading.setVisibility(View.GONE);
                Toast.makeText(context, "error Occurred", Toast.LENGTH_SHORT).show();
            }
        });


        queue.add(jsonObjectRequest);
    }

    /**
     * slideList, categoryAction and categoryNames are indexed by slider position; the click
     * handler relies on categories filling them first.
     */
    private void loadCategories(){
        ArrayList<SlideModel> slideList = new ArrayList<>();
        ArrayList<String> categoryAction = new ArrayList<>();
        ArrayList<String> categoryNames = new ArrayList<>();
        RequestQueue queue = Volley.newRequestQueue(context);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, domainLink+"api/categories.php?pkg="+getContext().getApplicationContext().getPackageName(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                queue.stop();
                try {
                    JSONArray responseCategory = response.getJSONArray("categories");
                    for(int j=0;j<responseCategory.length();j++) {
                        JSONObject currentCategory = responseCategory.getJSONObject(j);
                        String categoryName = currentCategory.getString("categoryName");
                        String categoryID = currentCategory.getString("categoryID");
                        String categoryImage = currentCategory.getString("categoryImage");
                        // The first category becomes the one whose wallpapers fill the home grid.
                        if(j==0){
                            mainCategoryID = categoryID;
                            mainCategoryName = categoryName;
                        }

                        slideList.add(new SlideModel(categoryImage, ScaleTypes.CENTER_CROP));
                        categoryAction.add(categoryID);
                        categoryNames.add(categoryName);
                    }

                    // Promo banners are appended after the categories in slideList and
                    // categoryAction but not in categoryNames. categoryNames therefore matches
                    // only the slider indices below the category count.
                    JSONArray promoAppsResponse = response.getJSONArray("promo");
                    for(int i=0; i< promoAppsResponse.length(); i++){
                        JSONObject currentApp = promoAppsResponse.getJSONObject(i);
                        String appLink = currentApp.getString("appLink");
                        String appBanner = currentApp.getString("banner");

                        slideList.add(new SlideModel(appBanner, ScaleTypes.CENTER_CROP));
                        categoryAction.add(appLink);
                    }

                    // The slider box becomes visible only after both arrays parse without error.
                    CardView topBanner =  view.findViewById(R.id.topSliderBox);
                    topBanner.setVisibility(View.VISIBLE);
                    ImageSlider imageSlider = view.findViewById(R.id.topSlider);
                    imageSlider.setImageList(slideList);
                    imageSlider.setItemClickListener(new ItemClickListener() {
                        @Override
                        public void onItemSelected(int i) {
                            // The stored action is trimmed before use, so surrounding spaces in an
                            // ID or link are dropped.
                            String actionLink = categoryAction.get(i).trim();
                            // Promos follow the categories, so a slide past the category names opens its link.
                            if(i >= categoryNames.size() || actionLink.startsWith("http://") || actionLink.startsWith("https://")){
                                // Opens the link with whatever app handles ACTION_VIEW for that
                                // URI.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(actionLink));
                                startActivity(intent);
                            } else {
                                // Category slides open categoryImagesActivity with action_type
                                // "category", after the interstitial callback runs.
                                Intent categoryAllImages = new Intent(context, categoryImagesActivity.class);
                                categoryAllImages.putExtra("cat_name", categoryNames.get(i).trim());
                                categoryAllImages.putExtra("cat_id", actionLink);
                                categoryAllImages.putExtra("action_type", "category");
                                ads.showInterstitial(() -> {
                                    context.startActivity(categoryAllImages);
                                    return null;
                                });
                            }
                        }
                    });

                    // showImages runs after the categories parse and also after a parse failure.
                    // After a network error it never runs, and the home grid stays empty with its
                    // loading animation hidden.
                    showImages();

                } catch (JSONException e) {
                    // On a parse failure the slider is hidden, yet showImages still runs with
                    // whatever was set before the error: a missing promo array still leaves the
                    // first category in place.
                    CardView topBanner =  view.findViewById(R.id.topSliderBox);
                    topBanner.setVisibility(View.GONE);
                    Log.d("apiError", "Error in fetch category");
                    e.printStackTrace();
                    showImages();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Log.d("apiError", error.toString());
                // Hides the grid's animation even though showImages never ran, so the grid area
                // shows neither spinner nor images.
                view.findViewById(R.id.homeLoading).setVisibility(View.GONE);
                Toast.makeText(context, "error Occurred", Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(jsonObjectRequest);
    }

    /**
     * Reads mainCategoryID and mainCategoryName at call time, so it must run after loadCategories
     * has set them.
     */
    private void showImages(){
        LottieAnimationView loading = view.findViewById(R.id.homeLoading);
        loading.setVisibility(View.VISIBLE);
         // Replacing the list drops earlier results, so the scroll pager only ever sees this
         // response's items.
         homeimageList = new ArrayList<>();
        TextView categoryTitle = view.findViewById(R.id.mainCategoryName);
        categoryTitle.setText(mainCategoryName);

        RequestQueue queue = Volley.newRequestQueue(context);
        // Unlike the other two endpoints, this request carries the category ID and no package
        // name.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, domainLink+"api/wallpapers.php?category="+mainCategoryID, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                queue.stop();
                try {
                    JSONArray wallpapers = response.getJSONArray("wallpapers");
                    for(int i=0; i<wallpapers.length(); i++){
                        JSONObject currentImage = wallpapers.getJSONObject(i);
                        String id = currentImage.getString("wallpaperId");
                        String thumbnail = currentImage.getString("thumbnail");
                        String hdImage = currentImage.getString("hdImage");
                        String categoryId = currentImage.getString("categoryId");
                        boolean isPro = currentImage.getBoolean("isPro");
                        homeimageList.add(new imageModel(hdImage, thumbnail, id, isPro, categoryId));
                    }
                    ArrayList<imageModel> newImages = new ArrayList<>();
                    // For example, 200 wallpapers put 50 in the first adapter; each
                    // bottom-of-scroll event then adds up to 50 more.
                    homeLoaded = Math.min(homeimageList.size(), loadPerView);
                    for(int i=0;i< homeLoaded; i++){
                        newImages.add(homeimageList.get(i));
                    }

                    loading.setVisibility(View.GONE);
                    RecyclerView categoryImages = view.findViewById(R.id.allWallpapers);
                    // Two columns, so 50 items fill 25 rows.
                    int gridColumns = 2;
                    GridLayoutManager layoutManager = new GridLayoutManager(getContext(), gridColumns);
                    categoryImages.setLayoutManager(layoutManager);

                    categoryImages.setHasFixedSize(true);

                    // Keeps up to 20 off-screen item views ready before they go back to the shared
                    // pool.
                    categoryImages.setItemViewCacheSize(20);
                    categoryImages.setDrawingCacheEnabled(true);
                    categoryImages.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
                    categoryImages.setNestedScrollingEnabled(false);
                    imageAdapter categoryImagesAdapter = new imageAdapter(newImages, getContext(), getActivity(), ads);

                    categoryImagesAdapter.setHasStableIds(true);

                    categoryImages.setAdapter(categoryImagesAdapter);

                } catch (JSONException e) {
                   // As with the popular list, a parse failure here skips hiding the loading
                   // animation and setting the adapter.
                   Log.d("apiError", "Error in All Images");
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                loading.setVisibility(View.GONE);
                Toast.makeText(context, "error Occurred", Toast.LENGTH_SHORT).show();
            }
        });


        queue.add(jsonObjectRequest);
    }
}
