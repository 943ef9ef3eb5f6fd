/*
 * Shows one wallpaper passed in through Intent extras and lists other wallpapers of the same
 * category under it. It also lets the user favourite, share, download, report or apply the
 * wallpaper. onCreate reads the extras, loads both images, wires the buttons and the paging scroll
 * listener, starts the related-images request, and last schedules the banners and the
 * rating-prompt counter. Download and apply actions pass through the ads object first: a rewarded
 * ad for premium wallpapers, an interstitial otherwise. The real work runs in the ad's success
 * callback. Counters, favourites and per-wallpaper once-only flags live in one SharedPreferences
 * file, reached through the shared sp and ed fields, and user actions send popularity changes to
 * the server through setPopularity.
 */
package com.elsarel.hackerwallpapers;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.yodo1.mas.banner.Yodo1MasBannerAdSize;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class setWallpaperActivity extends AppCompatActivity {

    /**
     * Base URL from the domain_link string resource. API paths such as "api/wallpapers.php" are
     * appended to it directly, so it has to end with a slash.
     */
    private String domainLink;
    /**
     * HD image URL from the "imageLink" extra. It is loaded into mainImage, whose bitmap is what
     * sharing and setting the wallpaper use, and it is handed unchanged to the download manager.
     */
    private String hdImageURL;
    private String thumbnailURL;
    /**
     * Id from the "wallpaper_id" extra. It is the entry in the "myFavs" set, the suffix of the
     * once-only preference keys, the imgid sent with popularity updates, and the one id left out
     * of the related list.
     */
    private String wallpaperID;
    /**
     * Category from the "cat_id" extra, sent as the category query parameter of the
     * related-wallpapers request.
     */
    private String categoryID;
    /**
     * Every related wallpaper parsed from the server except the current one. The grid shows only
     * its first homeLoaded entries.
     */
    private ArrayList<imageModel> imageList;
    /**
     * Page size: the grid starts with up to 50 related wallpapers and grows by up to 50 each time
     * the scroll view reaches its bottom.
     */
    private int loadPerView = 50;
    /**
     * Number of imageList entries currently handed to the adapter. Both places that set it cap it
     * at imageList.size().
     */
    private int homeLoaded = 0;
    /**
     * Favourite state as currently shown. onCreate sets it from the stored set, and each tap flips
     * it before setFavIcon brings the icon and the set in line.
     */
    private boolean isFav = false;
    private SharedPreferences sp;
    private SharedPreferences.Editor ed;
    /**
     * Preference key names, assigned at the top of onCreate. No method may read or write
     * preferences before that.
     */
    private String ADCLICK_PREF;
    private String PREF_RATING_COUNT;
    private String PREF_RATING;
    private String SHARED_PREF;
    /**
     * Length of the interstitial cycle in showAdsInterstitial. With 2, every second favourite tap
     * shows an ad.
     */
    private int adsPerClick = 2;
    /**
     * Chooses a rewarded ad instead of an interstitial as the gate for downloading and applying
     * this wallpaper.
     */
    private boolean isPremiumWallpaper = false;
    /**
     * Star count picked in the rating dialog; it is 0 until a star is tapped.
     */
    private int ratings;
    private boolean shownRating;
    /**
     * Ad helper created in onCreate and also given to every related-images adapter.
     */
    private adsManager ads;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wallpaper);
        // The key names must be set before sp is read further down and before any listener can
        // fire.
        SHARED_PREF = "appSettings";
        ADCLICK_PREF = "clickUsage";
        PREF_RATING_COUNT = "rating_count";
        PREF_RATING = "shown_rating";
        // All counters and flags on this screen live in the "appSettings" file.
        sp = getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        // All writes go through this one editor, and commit() writes synchronously, so a later
        // read in the same screen sees the new value.
        ed = sp.edit();
        domainLink = getString(R.string.domain_link);
        ads = new adsManager(this);
        // The screen starts in the fixed view. Every toggle below sets one of the two views
        // VISIBLE and the other GONE, so exactly one shows at a time.
        findViewById(R.id.fixedView).setVisibility(View.VISIBLE);
        findViewById(R.id.scrollView).setVisibility(View.GONE);
        Intent intent = getIntent();
        hdImageURL = intent.getStringExtra("imageLink");
        thumbnailURL = intent.getStringExtra("thumbnailLink");
        categoryID = intent.getStringExtra("cat_id");
        wallpaperID = intent.getStringExtra("wallpaper_id");
        // Calling equals on the literal means a missing extra (null) does not throw and counts as
        // not premium.
        isPremiumWallpaper = "y".equals(intent.getStringExtra("ispro"));
        ImageView mainImage = findViewById(R.id.mainImage);
        ImageView mainImage2 = findViewById(R.id.mainImage2);
        // mainImage2 gets the thumbnail and mainImage the HD image, each showing the same
        // placeholder while loading and on error.
        Glide.with(this).load(thumbnailURL).placeholder(R.drawable.loading_img).error(R.drawable.loading_img).into(mainImage2);
        Glide.with(this).load(hdImageURL).placeholder(R.drawable.loading_img).error(R.drawable.loading_img).into(mainImage);
        //handle main image
        mainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.fixedView).setVisibility(View.GONE);
                findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
            }
        });
        mainImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.fixedView).setVisibility(View.VISIBLE);
                findViewById(R.id.scrollView).setVisibility(View.GONE);
            }
        });
        //handle back button
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //handle back button2
        findViewById(R.id.backBtn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //handle Zoom Out button
        findViewById(R.id.zoomOutBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.fixedView).setVisibility(View.GONE);
                findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
            }
        });
        //handle Zoom In button
        findViewById(R.id.zoomInBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.fixedView).setVisibility(View.VISIBLE);
                findViewById(R.id.scrollView).setVisibility(View.GONE);
            }
        });
        //handle Fav button
        CardView favBtn = findViewById(R.id.favBtn);
        // isFav must be flipped before setFavIcon runs, because setFavIcon reads it to decide
        // whether to add or remove the id. Each tap also counts toward the interstitial cycle.
        favBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFav = !isFav;
                setFavIcon();
                showAdsInterstitial();
            }
        });
        // Plays a press animation on down and a release animation on up. Returning false leaves
        // the event unconsumed, so the click listener above still fires.
        favBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    favBtn.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.scale_down));
                } if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    favBtn.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.scale_up));
                }
                return false;
            }
        });
        //handle report button
        findViewById(R.id.reportImageBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportImage();
            }
        });
        //handle download button
        findViewById(R.id.downloadBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                // A premium wallpaper downloads only after a completed rewarded ad, and only a
                // toast is shown if the ad fails. Other wallpapers download from the interstitial
                // callback.
                if(isPremiumWallpaper){
                    //Rewarded Ads
                    ads.loadRewardedAds(()->{
                        //do after rewarded ad watched
                        downloadWallpaper();
                        return null;
                    },()->{
                        //Failed to show ad
                        Toast.makeText(getApplicationContext(),"Please Watch Ad to Download Wallpaper",Toast.LENGTH_SHORT).show();
                        return null;
                    });
                }else{
                    //Interstitial
                    ads.showInterstitial(()->{
                        //do when interstitial showed
                        downloadWallpaper();
                        return null;
                    });
                }
            }
        });
        //handle set wallpaper button
        findViewById(R.id.setWallpaperBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // The 1 or 2 records which of the two set buttons opened the sheet and is passed
                // on to the set helpers.
                setWallpaper(1);
            }
        });
        findViewById(R.id.setWallpaperBtn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                setWallpaper(2);
            }
        });
        //handle share wallpaper button
        findViewById(R.id.shareWallpaperBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                shareWallpaper();
            }
        });

        //show related images
        showRelatedImages();
        //Load More Related Images
        NestedScrollView scrollViewMain = findViewById(R.id.scrollView);
        // View.setOnScrollChangeListener needs API 23, so older devices only ever show the first
        // page of related wallpapers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollViewMain.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // canScrollVertically(1) turns false at the bottom, and each time homeLoaded
                    // grows by loadPerView, capped at the list size. For example, with 120 related
                    // wallpapers the grid goes 50, 100, 120, and after that the size check stops
                    // further rebuilds.
                    if(!scrollViewMain.canScrollVertically(1)){
                        if(homeLoaded < imageList.size()){
                            ArrayList<imageModel> arr = new ArrayList<>();
                            homeLoaded = Math.min(imageList.size(),homeLoaded+loadPerView);
                            for(int i = 0; i < homeLoaded; i++){
                                arr.add(imageList.get(i));
                            }
                            RecyclerView recyclerView = findViewById(R.id.relatedWallpapers);
                            // A new adapter over the first homeLoaded entries replaces the old
                            // one, so the whole grid is rebound, not only the new page.
                            recyclerView.setAdapter(new imageAdapter(arr,setWallpaperActivity.this,setWallpaperActivity.this,ads));
                        }
                    }
                }
            });
        }
        // The default empty set covers a first run, when no "myFavs" key exists yet and so nothing
        // is a favourite.
        Set<String> favSet = sp.getStringSet("myFavs",new HashSet<>());
        if(favSet.contains(wallpaperID)){
            Glide.with(this).
                    load(R.drawable.fav_filled_icon).into((ImageView)findViewById(R.id.favIcon));
            // The tint is applied only on Lollipop and above; older devices keep the drawable's
            // own colours.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                ((ImageView)findViewById(R.id.favIcon)).
                        setImageTintList(ColorStateList.valueOf(getResources()
                                .getColor(R.color.favred)));
            isFav = true;
        }else{
            Glide.with(this).
                    load(R.drawable.fav_outline_icon).into((ImageView)findViewById(R.id.favIcon));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                ((ImageView)findViewById(R.id.favIcon)).
                        setImageTintList(ColorStateList.valueOf(getResources()
                                .getColor(R.color.black)));
            isFav = false;
        }
        // Runs last, after every view and listener is in place.
        showAds();
    }

    /**
     * Posts both banners two seconds later and counts openings of this screen toward the rating
     * prompt.
     */
    private void showAds(){
        // new Handler() uses the looper of the calling thread, which is the main thread here
        // because onCreate calls this method.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //BottomBanner
                ads.showBannerAds(findViewById(R.id.BannerBox));
                //MedRect banner Box
                ads.showBannerAds(findViewById(R.id.BannerBox2), Yodo1MasBannerAdSize.IABMediumRectangle);
            }
        },2000);
        // On a fresh install, openings 1 to 9 store 1 to 9. The tenth reaches 10, stores 0 and
        // opens the prompt unless PREF_RATING is already true. After that the prompt can come back
        // on every tenth opening.
        int count = sp.getInt(PREF_RATING_COUNT,0);
        count++;
        if(count >= 10){
            ed.putInt(PREF_RATING_COUNT,0);
            ed.commit();
            shownRating = sp.getBoolean(PREF_RATING,false);
            if(!shownRating){
                //run rate app
                rateApp();
            }
        }else{
            ed.putInt(PREF_RATING_COUNT,count);
            ed.commit();
        }
    }

    /**
     * Builds a five-star dialog with ratings reset to 0 each time. The never button and a submit
     * with at least one star both set PREF_RATING, which stops showAds from opening the dialog
     * again. Cancelling with back or an outside tap sets nothing.
     */
    private void rateApp(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.rate_app_popup);
        ratings = 0;
        shownRating = sp.getBoolean(PREF_RATING,false);
        final ImageView star1 = dialog.findViewById(R.id.star1);
        final ImageView star2 = dialog.findViewById(R.id.star2);
        final ImageView star3 = dialog.findViewById(R.id.star3);
        final ImageView star4 = dialog.findViewById(R.id.star4);
        final ImageView star5 = dialog.findViewById(R.id.star5);
        final TextView neverBtn = dialog.findViewById(R.id.neverBtn);
        final TextView ctaBtn = dialog.findViewById(R.id.cta);
        // Each star fills itself and every star before it and clears the rest, so the row always
        // shows exactly ratings filled stars. Any pick turns the call-to-action into Submit and
        // hides the never button.
        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratings = 1;
                star1.setImageResource(R.drawable.star_icon);
                star2.setImageResource(R.drawable.ic_star_border);
                star3.setImageResource(R.drawable.ic_star_border);
                star4.setImageResource(R.drawable.ic_star_border);
                star5.setImageResource(R.drawable.ic_star_border);
                ctaBtn.setText("Submit");
                neverBtn.setVisibility(View.INVISIBLE);
            }
        });
        star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratings = 2;
                star1.setImageResource(R.drawable.star_icon);
                star2.setImageResource(R.drawable.star_icon);
                star3.setImageResource(R.drawable.ic_star_border);
                star4.setImageResource(R.drawable.ic_star_border);
                star5.setImageResource(R.drawable.ic_star_border);
                ctaBtn.setText("Submit");
                neverBtn.setVisibility(View.INVISIBLE);
            }
        });
        star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratings = 3;
                star1.setImageResource(R.drawable.star_icon);
                star2.setImageResource(R.drawable.star_icon);
                star3.setImageResource(R.drawable.star_icon);
                star4.setImageResource(R.drawable.ic_star_border);
                star5.setImageResource(R.drawable.ic_star_border);
                ctaBtn.setText("Submit");
                neverBtn.setVisibility(View.INVISIBLE);
            }
        });
        star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratings = 4;
                star1.setImageResource(R.drawable.star_icon);
                star2.setImageResource(R.drawable.star_icon);
                star3.setImageResource(R.drawable.star_icon);
                star4.setImageResource(R.drawable.star_icon);
                star5.setImageResource(R.drawable.ic_star_border);
                ctaBtn.setText("Submit");
                neverBtn.setVisibility(View.INVISIBLE);
            }
        });
        star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratings = 5;
                star1.setImageResource(R.drawable.star_icon);
                star2.setImageResource(R.drawable.star_icon);
                star3.setImageResource(R.drawable.star_icon);
                star4.setImageResource(R.drawable.star_icon);
                star5.setImageResource(R.drawable.star_icon);
                ctaBtn.setText("Submit");
                neverBtn.setVisibility(View.INVISIBLE);
            }
        });
        neverBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the flag without any rating, so the prompt never opens again.
                ed.putBoolean(PREF_RATING,true);
                ed.commit();
                dialog.dismiss();
            }
        });
        ctaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing with no star picked leaves PREF_RATING false, so the prompt returns
                // after another ten openings. For example, 3 stars stores the flag and just closes
                // the dialog, while 5 stores it and also opens this package's store page.
                if(ratings > 0){
                    //do save rating
                    ed.putBoolean(PREF_RATING,true);
                    ed.commit();
                    //Only ratings of 4 or more lead to the store
                    if(ratings >= 4){
                        //Navigate to store
                        String url = "https://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName();
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Counted across app runs in ADCLICK_PREF. Starting from 0, the stored value goes 1, 2, 1, 2,
     * and an ad shows when the value read is 1. That happens on the second, fourth, sixth call and
     * so on.
     */
    private void showAdsInterstitial(){
        int count = sp.getInt(ADCLICK_PREF,0);
        if(count==1){
            //Display Interstitial Ads
            ads.showInterstitial();
        }
        // Resetting before the increment keeps the stored value between 1 and adsPerClick.
        if(count>=adsPerClick){count=0;}
        count++;
        ed.putInt(ADCLICK_PREF,count);
        ed.commit();
    }

    /**
     * Saves the bitmap shown in mainImage to the media store and offers it through the share
     * chooser, together with this package's store link as text. Every share that reaches the
     * chooser adds 10 popularity, with no once-only flag.
     */
    private void shareWallpaper(){
        // On API 23 and above, a denied storage permission is requested and the method returns at
        // once. Sharing then happens only on a later tap, after the permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Random().nextInt(1000));
            return;
        }
        try {
            String url = "https://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName();
            ImageView imgView = findViewById(R.id.mainImage);
            // Shares whatever bitmap mainImage currently displays. Any failure is caught below,
            // logged and shown, including a drawable that is not a BitmapDrawable or an insert that
            // yields no URI.
            Bitmap bitmap = ((BitmapDrawable) imgView.getDrawable()).getBitmap();
            // insertImage returns the new item's content URI as a string, which is parsed into the
            // EXTRA_STREAM value.
            String pathofBmp = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", null);
            Uri bmpUri = Uri.parse(pathofBmp);
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Download the Best 4k HD " + getString(R.string.app_name) + " App Now and get High Quality Free " + getString(R.string.app_name) + "!");
            shareIntent.putExtra(Intent.EXTRA_TEXT, url);
            startActivity(Intent.createChooser(shareIntent, "Share Wallpaper via"));
            // Runs only if startActivity did not throw, so a failed share adds no popularity.
            setPopularity(10);
        } catch (Exception e) {
            Log.d("debug", "Error Occurred");
            Toast.makeText(this, "Share Failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the same permission gate as shareWallpaper, then opens a sheet with lock, home and both
     * options. Each option dismisses the sheet and gates the work behind a rewarded ad or an
     * interstitial. The callback applies the bitmap and toasts the result. All three options share
     * the "setWallpaper_" key, so 10 popularity is added only the first time this wallpaper is set
     * by any of them.
     */
    private void setWallpaper(int which){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Random().nextInt(1000));
            return;
        }
        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(R.layout.set_wallpaper_bottomsheet_dialog);
        //Set Wallpaper to Lock Screen
        mBottomSheetDialog.findViewById(R.id.setLockScreenLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                if(isPremiumWallpaper){
                    //Rewarded Ads
                    ads.loadRewardedAds(()->{
                        //do after rewarded ad watched
                        if(setWallpaperLockScreen(which)){
                            Toast.makeText(getApplicationContext(),"Wallpaper Set Successfully",Toast.LENGTH_SHORT).show();
                            // The flag defaults to true, so a wallpaper that has never been set
                            // before adds 10 popularity; false is committed at once.
                            if(sp.getBoolean("setWallpaper_"+wallpaperID,true)){
                                setPopularity(10);
                                ed.putBoolean("setWallpaper_"+wallpaperID,false);
                                ed.commit();
                            }
                        }else{
                            Toast.makeText(getApplicationContext(),"Wallpaper Could Not be Set",Toast.LENGTH_SHORT).show();
                        }
                        return null;
                    },()->{
                        //Failed to show ad
                        Toast.makeText(getApplicationContext(),"Please Watch the Rewarded Ad to Continue",Toast.LENGTH_SHORT).show();
                        return null;
                    });
                }else{
                    //Interstitial
                    ads.showInterstitial(()->{
                        //do when interstitial showed
                        if(setWallpaperLockScreen(which)){
                            Toast.makeText(getApplicationContext(),"Wallpaper Set Successfully",Toast.LENGTH_SHORT).show();
                            if(sp.getBoolean("setWallpaper_"+wallpaperID,true)){
                                setPopularity(10);
                                ed.putBoolean("setWallpaper_"+wallpaperID,false);
                                ed.commit();
                            }
                        }else{
                            Toast.makeText(getApplicationContext(),"Wallpaper Could Not be Set",Toast.LENGTH_SHORT).show();
                        }
                        return null;
                    });
                }
            }
        });
        //Set Wallpaper to Home Screen
        mBottomSheetDialog.findViewById(R.id.setHomeScreenLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                if(isPremiumWallpaper){
                    //Rewarded Ads
                    ads.loadRewardedAds(()->{
                        //do after rewarded ad watched
                        if(setWallpaperHomeScreen(which)){
                            Toast.makeText(getApplicationContext(),"Wallpaper Set Successfully",Toast.LENGTH_SHORT).show();
                            if(sp.getBoolean("setWallpaper_"+wallpaperID,true)){
                                setPopularity(10);
                                ed.putBoolean("setWallpaper_"+wallpaperID,false);
                                ed.commit();
                            }
                        }else{
                            Toast.makeText(getApplicationContext(),"Wallpaper Could Not be Set",Toast.LENGTH_SHORT).show();
                        }
                        return null;
                    });
                }else{
                    //Interstitial
                    ads.showInterstitial(()->{
                        //do when interstitial showed
                        if(setWallpaperHomeScreen(which)){
                            Toast.makeText(getApplicationContext(),"Wallpaper Set Successfully",Toast.LENGTH_SHORT).show();
                            if(sp.getBoolean("setWallpaper_"+wallpaperID,true)){
                                setPopularity(10);
                                ed.putBoolean("setWallpaper_"+wallpaperID,false);
                                ed.commit();
                            }
                        }else{
                            Toast.makeText(getApplicationContext(),"Wallpaper Could Not be Set",Toast.LENGTH_SHORT).show();
                        }
                        return null;
                    });
                }
            }
        });
        //Set Wallpaper to both Home and Lock Screen
        mBottomSheetDialog.findViewById(R.id.setBothLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                if(isPremiumWallpaper){
                    //Rewarded Ads
                    ads.loadRewardedAds(()->{
                        //do after rewarded ad watched
                        if(setWallpaperHomeScreen(which) && setWallpaperLockScreen(which)){
                            Toast.makeText(getApplicationContext(),"Wallpaper Set Successfully",Toast.LENGTH_SHORT).show();
                            if(sp.getBoolean("setWallpaper_"+wallpaperID,true)){
                                setPopularity(10);
                                ed.putBoolean("setWallpaper_"+wallpaperID,false);
                                ed.commit();
                            }
                        }else{
                            Toast.makeText(getApplicationContext(),"Wallpaper Could Not be Set",Toast.LENGTH_SHORT).show();
                        }
                        return null;
                    },()->{
                        //Failed to show ad
                        Toast.makeText(getApplicationContext(),"Please Watch Rewarded Ad to Continue",Toast.LENGTH_SHORT).show();
                        return null;
                    });
                }else{
                    //Interstitial
                    ads.showInterstitial(()->{
                        //do when interstitial showed
                        if(setWallpaperHomeScreen(which) && setWallpaperLockScreen(which)){
                            Toast.makeText(getApplicationContext(),"Wallpaper Set Successfully",Toast.LENGTH_SHORT).show();
                            if(sp.getBoolean("setWallpaper_"+wallpaperID,true)){
                                setPopularity(10);
                                ed.putBoolean("setWallpaper_"+wallpaperID,false);
                                ed.commit();
                            }
                        }else{
                            Toast.makeText(getApplicationContext(),"Wallpaper Could Not be Set",Toast.LENGTH_SHORT).show();
                        }
                        return null;
                    });
                }
            }
        });
        mBottomSheetDialog.show();
    }
    /**
     * Sets mainImage's bitmap on the lock screen through FLAG_LOCK, which needs API 24, with no
     * crop hint and backup disallowed. Below API 24 nothing is set and false is returned, as it is
     * on IOException.
     */
    private boolean setWallpaperLockScreen(int which){
        WallpaperManager wpm = WallpaperManager.getInstance(getApplicationContext());
        ImageView tempView = findViewById(R.id.mainImage);
        try {
            Bitmap bitmap = ((BitmapDrawable)tempView.getDrawable()).getBitmap();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                wpm.setBitmap(bitmap, null, false, WallpaperManager.FLAG_LOCK);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Uses the one-argument setBitmap with no API-level check. It returns true unless an
     * IOException is thrown.
     */
    private boolean setWallpaperHomeScreen(int which){
        WallpaperManager wpm = WallpaperManager.getInstance(getApplicationContext());
        ImageView tempView = findViewById(R.id.mainImage);
        try {
            wpm.setBitmap(((BitmapDrawable)tempView.getDrawable()).getBitmap());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the same permission gate as shareWallpaper, then queues the HD URL with the system
     * DownloadManager as a jpg under Pictures/wallpapers. The toast only confirms that the request
     * was queued. Popularity rises by 10 only the first time this wallpaper is downloaded.
     */
    private void downloadWallpaper(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Random().nextInt(1000));
            return;
        }
        try {
            // Creates the wallpapers folder under the public Pictures directory if it does not
            // exist; mkdir creates only that last level.
            File dir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).getAbsolutePath() +
                    "/wallpapers/");
            if (!dir.exists()) {
                dir.mkdir();
                Log.d("debugTest", "dir created for first time");
            }
            // The name joins a random number from 0 to 99999 with a 14-digit month, day, year,
            // hour (12-hour), minute and second stamp, giving for example "Wallpaper_4821_"
            // followed by those digits. The random part makes a clash between two downloads in the
            // same second unlikely.
            String timeStamp = new SimpleDateFormat("MMddyyyyhhmmss")
                    .format(new Date());
            String fileName = "Wallpaper_"+new Random().nextInt(100000)+"_"+timeStamp;

            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            Uri resource = Uri.parse(hdImageURL);
            DownloadManager.Request request = new DownloadManager.Request(resource);
            // Allows Wi-Fi and mobile networks but not roaming. The notification shows during the
            // download and stays after it completes.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.setTitle("New Wallpaper Download");
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, File.separator + "wallpapers" + File.separator + fileName + ".jpg");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            //Enqueue the request
            downloadManager.enqueue(request);
            Toast.makeText(this, "Download Started", Toast.LENGTH_SHORT).show();
            //Set Popularity
            if(sp.getBoolean("download_"+wallpaperID,true)){
                setPopularity(10);
                ed.putBoolean("download_"+wallpaperID,false);
                ed.commit();
            }
        } catch (Exception e) {
            // Any exception lands here and nothing is queued; for example, DownloadManager.Request
            // rejects a URI whose scheme is not http or https.
            Toast.makeText(this, "Download Failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Brings the icon, the stored favourite set and server popularity in line with isFav. The set
     * changes, and popularity moves by +2 or -2, only when the stored state differs from isFav.
     * Repeated calls with the same state therefore only redraw the icon, though the set is written
     * back every time.
     */
    private void setFavIcon(){
        //Copy, since the set returned by SharedPreferences must not be modified
        Set<String> currFavs = new HashSet<>(sp.getStringSet("myFavs",new HashSet<>()));
        if(isFav){
            Glide.with(this).
                    load(R.drawable.fav_filled_icon).into((ImageView)findViewById(R.id.favIcon));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                ((ImageView)findViewById(R.id.favIcon)).setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.favred)));
            if(!currFavs.contains(wallpaperID)){
                //Add This to myFavs
                currFavs.add(wallpaperID);
                Toast.makeText(this,"Added to Favourites",Toast.LENGTH_SHORT).show();
                setPopularity(2); //Set Final Popularity
            }
        }else{
            Glide.with(this).
                    load(R.drawable.fav_outline_icon).into((ImageView)findViewById(R.id.favIcon));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                ((ImageView)findViewById(R.id.favIcon)).setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.black)));
            if(currFavs.contains(wallpaperID)){
                //Remove This from myFavs
                currFavs.remove(wallpaperID);
                Toast.makeText(this,"Removed From Favourites",Toast.LENGTH_SHORT).show();
                setPopularity(-2); //Set Final Popularity
            }
        }
        ed.putStringSet("myFavs",currFavs);
        ed.commit();
    }
    /**
     * Fetches the category's wallpapers, keeps every entry except the current one and shows the
     * first page in a two-column grid. A missing or mistyped field throws JSONException, which
     * stops parsing before any adapter is set. A network error only stops the queue, leaving
     * imageList empty so the scroll listener never pages.
     */
    private void showRelatedImages(){
        imageList = new ArrayList<>();
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, domainLink+"api/wallpapers.php?category="+categoryID, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Each call owns its queue, which is stopped once its single request has answered.
                requestQueue.stop();
                try {
                    JSONArray wallpapers = response.getJSONArray("wallpapers");
                    for(int i = 0; i < wallpapers.length(); i++){
                        JSONObject tempWallpaper = wallpapers.getJSONObject(i);
                        String wId = tempWallpaper.getString("wallpaperId");
                        String thumbnail = tempWallpaper.getString("thumbnail");
                        String hdImage = tempWallpaper.getString("hdImage");
                        String catId = tempWallpaper.getString("categoryId");
                        boolean isPro = tempWallpaper.getBoolean("isPro");
                        //Check if it is not the current image
                        if(!wId.equals(wallpaperID)) {
                            imageList.add(new imageModel(hdImage,thumbnail,wId,isPro,catId));
                        }
                    }
                    //home loaded set
                    homeLoaded = Math.min(imageList.size(), loadPerView);
                    //set images
                    ArrayList<imageModel> arr = new ArrayList<>();

                    for (int i = 0; i < homeLoaded; i++) {
                        arr.add(imageList.get(i));
                    }
                    //handle recyclerview
                    RecyclerView recyclerView = findViewById(R.id.relatedWallpapers);
                    Context context = getApplicationContext();
                    //RecyclerView SetUp
                    recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setItemViewCacheSize(20);
                    recyclerView.setDrawingCacheEnabled(true);
                    recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
                    // With nested scrolling off, the grid does not scroll by itself and moves with
                    // its parent instead.
                    recyclerView.setNestedScrollingEnabled(false);
                    recyclerView.setAdapter(new imageAdapter(arr,setWallpaperActivity.this,setWallpaperActivity.this,ads));
                } catch (JSONException e) {
                    Log.d("apiError","Error in All Images");
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Back from the scroll view leaves the screen. Back from the fixed view first switches to the
     * scroll view, so two presses are needed from the starting view.
     */
    @Override
    public void onBackPressed() {
        if(findViewById(R.id.scrollView).getVisibility() == View.VISIBLE){
            finish();
        }else{
            findViewById(R.id.fixedView).setVisibility(View.GONE);
            findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends a GET to setpopularity.php for this screen's wallpaperID and ignores the result apart
     * from a log line. Errors are dropped. Calls here send +2 or -2 for favourites, -2 once per
     * wallpaper for a report, +10 for each share, and +10 once each for applying and downloading.
     */
    public void setPopularity(int value){
        RequestQueue reqQ = Volley.newRequestQueue(this);
        // The value is sent as a signed number in the query string. For example, removing a
        // favourite sends val=-2. A new request queue is created on every call and stopped once
        // it has answered.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, domainLink+"api/setpopularity.php?imgid="+wallpaperID+"&val="+value, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                reqQ.stop();
                Log.d("debugTest","Popularity Is Set +"+value);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reqQ.stop();
            }
        });
        reqQ.add(jsonObjectRequest);
    }

    /**
     * Offers three reasons in a sheet. Each one dismisses the sheet and opens a prefilled mail
     * with the shared subject, which carries the wallpaper id.
     */
    private void reportImage(){
        BottomSheetDialog reportDialog = new BottomSheetDialog(this);
        reportDialog.setContentView(R.layout.report_wallpaper_bottomsheet_dialog);
        String sub = "Report Wallpaper #"+wallpaperID;
        //layouts
        LinearLayout removeRequest = reportDialog.findViewById(R.id.requestRemoval);
        LinearLayout reportInappropriate = reportDialog.findViewById(R.id.reportInappropriate);
        LinearLayout requestCredit = reportDialog.findViewById(R.id.requestCredit);
        //click events
        removeRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportDialog.dismiss();
                sendReportMail(sub,"to be removed from your app");
            }
        });
        reportInappropriate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportDialog.dismiss();
                sendReportMail(sub,"as it is inappropriate to be shown in the app");
            }
        });
        requestCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportDialog.dismiss();
                sendReportMail(sub,"as this Image belongs to my rights and I would request for a credit in the app");
            }
        });
        reportDialog.show();
    }

    /**
     * All reasons share the "report_" key, so the -2 popularity applies only to the first report
     * of this wallpaper. The mail app opens every time.
     */
    private void sendReportMail(String sub,String reason){
        String email = getString(R.string.contact_email);
        String body = "Hey,\n"+
                "I would Like to report Wallpaper #"+wallpaperID+" "+reason+", "+getString(R.string.app_name)+".\n\n";
        // Builds a mailto URI to the contact address from the string resources, with the subject
        // and body encoded as query parameters, so that the "#" in the subject stays in it.
        String uri = "mailto:" + email +
                "?subject=" + Uri.encode(sub) +
                "&body=" + Uri.encode(body);
        if(sp.getBoolean("report_"+wallpaperID,true)){
            setPopularity(-2);
            ed.putBoolean("report_"+wallpaperID,false);
            ed.commit();
        }
        // ACTION_VIEW on a mailto URI hands the prefilled subject and body to whichever mail app
        // handles it.
        Intent sendMailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(sendMailIntent);
    }

}
