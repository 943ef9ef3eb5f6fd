/*
 * Shows a two-column grid of wallpapers for one category, for the popular list or for the user's
 * stored favourites, depending on the "action_type" extra. onCreate picks the server endpoint and
 * calls showImages. showImages fetches the JSON list with Volley, fills homeimageList and shows
 * the first page. The scroll listener then grows the shown part by loadPerView each time the
 * scroller reaches its bottom, reading the same homeimageList and homeLoaded count. For
 * favourites, prepareFavourites builds the ID list from SharedPreferences, and onResume calls it
 * again whenever the stored set has changed.
 */
package com.elsarel.hackerwallpapers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class categoryImagesActivity extends AppCompatActivity {

    /**
     * apiURL keeps the last endpoint requested; catID and catName come from the launching intent.
     */
    private String catID, catName, actionType, apiURL="";
    private String domainLink;
    /**
     * loadPerView is the page size; homeLoaded counts how many entries of homeimageList the grid
     * shows, so with 120 results it steps 50, 100, 120.
     */
    private int loadPerView=50, homeLoaded=0;
    private SharedPreferences sp;
    private SharedPreferences.Editor ed;
    private adsManager ads;
    private String SHARED_PREF="appSettings";
    /**
     * The favourite IDs behind the last favourites request, compared with storage in onResume to
     * detect changes.
     */
    Set<String> myFavs;

    /**
     * Full parsed result of the latest request; the grid only ever shows its first homeLoaded
     * entries.
     */
    private ArrayList<imageModel> homeimageList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_images);

        ads = new adsManager(this);
        ads.showBannerAds(findViewById(R.id.BannerBox));

        sp = getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        ed = sp.edit();

        domainLink = getString(R.string.domain_link);

        myFavs = new HashSet<>();

        //getting data from intent
        Intent data = getIntent();
        catID = data.getStringExtra("cat_id");
        catName = data.getStringExtra("cat_name");
        actionType = data.getStringExtra("action_type");

        //setting category name in header
        TextView catTxt = findViewById(R.id.pageHeaderTxt);
        catTxt.setText(catName);


        // Action types are compared as exact strings; an unrecognised one leaves the grid empty
        // and only shows a toast.
        if (actionType.equals("category")){
            apiURL = domainLink + "api/wallpapers.php?category="+catID;
            showImages(apiURL);
        }else if(actionType.equals("popular")){
            // The popular endpoint is filtered by this app's package name and asks for the whole
            // list at once.
            apiURL = domainLink + "api/popular.php?pkg="+getApplicationContext().getPackageName()+"&all";
            showImages(apiURL);
        }else if(actionType.equals("myFavs")){
            prepareFavourites();
        }else{
            Toast.makeText(categoryImagesActivity.this, "error Occurred", Toast.LENGTH_SHORT).show();
        }




        //Back Button Code
        ImageView backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        //loadMore on Scroll
        NestedScrollView mainScroll = findViewById(R.id.catListScroller);
        mainScroll.setSmoothScrollingEnabled(true);
        // View.setOnScrollChangeListener exists only from API 23, so on older devices no page
        // after the first is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            mainScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {

                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {


                    // canScrollVertically(+1) is false once the scroller sits at its bottom edge,
                    // which triggers the next page.
                    if(!mainScroll.canScrollVertically(+1)) {
                        if (homeLoaded < homeimageList.size()) {
                            ArrayList<imageModel> temp = new ArrayList<>();
                            // Clamped to the list size: with 70 results and 50 shown this gives
                            // min(70, 100) = 70, after which the size check above stops further
                            // loads.
                            homeLoaded = Math.min(homeimageList.size(), homeLoaded + loadPerView);
                            for (int i = 0; i < homeLoaded; i++) {
                                temp.add(homeimageList.get(i));
                            }
                            // A new adapter over the first homeLoaded entries replaces the old one
                            // rather than appending to it.
                            RecyclerView imageGrid = findViewById(R.id.allCatImagesRecycler);
                            imageGrid.setLayoutManager(new GridLayoutManager(categoryImagesActivity.this, 2));
                            imageGrid.setHasFixedSize(true);
                            imageGrid.setNestedScrollingEnabled(false);
                            imageAdapter gridAdapter = new imageAdapter(temp, categoryImagesActivity.this, categoryImagesActivity.this, ads);
                            imageGrid.setAdapter(gridAdapter);
                        }
                    }
                }
            });
        }


    }

    /**
     * Fetches url, expecting an object with a "wallpapers" array, and shows the first page. The
     * list is reset before the request so a reload never mixes old and new entries, and the
     * loading animation stays up until a response or error arrives.
     */
    private void showImages(String url){


        LottieAnimationView loading = findViewById(R.id.gridLoading);
        loading.setVisibility(View.VISIBLE);
        homeimageList= new ArrayList<>();

        // Each call makes its own queue, and both callbacks stop it once this single request is
        // done.
        RequestQueue filesData = Volley.newRequestQueue(this);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                filesData.stop();

                try {
                    JSONArray allImages = response.getJSONArray("wallpapers");

                    // Every entry must carry each field below with the right type; otherwise
                    // getString or getBoolean throws JSONException, parsing ends in the catch and
                    // the grid is not updated.
                    for(int i = 0; i < allImages.length(); i++){
                        JSONObject currentImage = allImages.getJSONObject(i);
                        String imageID = currentImage.getString("wallpaperId");
                        String thumbnail = currentImage.getString("thumbnail");
                        String hdImage = currentImage.getString("hdImage");
                        String categoryId = currentImage.getString("categoryId");
                        boolean isPro = currentImage.getBoolean("isPro");


                        homeimageList.add(new imageModel(hdImage, thumbnail, imageID, isPro, categoryId));

                    }


                    //showing home list
                    ArrayList<imageModel> temp = new ArrayList<>();
                    // First page: at most loadPerView entries, so 30 results show all 30 and
                    // homeLoaded becomes 30.
                    homeLoaded = Math.min(homeimageList.size(), loadPerView);
                    for(int i = 0; i < homeLoaded; i++){
                        temp.add(homeimageList.get(i));
                    }


                    loading.setVisibility(View.GONE);
                    RecyclerView imageGrid = findViewById(R.id.allCatImagesRecycler);
                    // Nested scrolling is off so the outer NestedScrollView does the scrolling and
                    // its listener sees the bottom edge.
                    imageGrid.setLayoutManager(new GridLayoutManager(categoryImagesActivity.this, 2));
                    imageGrid.setHasFixedSize(true);
                    imageGrid.setNestedScrollingEnabled(false);
                    imageAdapter gridAdapter = new imageAdapter(temp, categoryImagesActivity.this, categoryImagesActivity.this, ads);
                    imageGrid.setAdapter(gridAdapter);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error stops the loading animation and tells the user.
                filesData.stop();
                loading.setVisibility(View.GONE);
                Toast.makeText(categoryImagesActivity.this, "error Occurred", Toast.LENGTH_SHORT).show();
            }
        });

        filesData.add(jsonObjectRequest);

    }


    /**
     * Joins the stored favourite IDs with commas, trimming each one: {"12", " 7"} gives "12,7" or
     * "7,12", depending on set iteration order. An empty set empties the grid, shows a toast and
     * sends no request.
     */
    private void prepareFavourites(){
        myFavs = sp.getStringSet("myFavs", new HashSet<String>());
        if (myFavs.size() > 0){
            String ids ="";
            for (String value : myFavs){
                if (!ids.equals("")){
                    ids+=",";
                }
                ids+=value.trim();
            }

            apiURL = domainLink + "api/favourites.php?ids="+ids;
            showImages(apiURL);

        }else{
            homeimageList = new ArrayList<>();
            ((RecyclerView) findViewById(R.id.allCatImagesRecycler)).setAdapter(null);
            Toast.makeText(categoryImagesActivity.this, "No Favourites Found", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        // Favourites may change while this screen is hidden; reloading only when the stored set
        // differs from myFavs avoids a new request on every resume.
        if (actionType.equals("myFavs")){
            Set<String> tempFavs = sp.getStringSet("myFavs", new HashSet<String>());
            if (!tempFavs.equals(myFavs) || (tempFavs.size() != myFavs.size())){
                prepareFavourites();
            }
        }
        super.onResume();
    }
}
