/*
 * Binds a list of wallpaper models to grid cards: each card loads its thumbnail with Glide, marks
 * pro items with a crown, and on tap opens setWallpaperActivity with the wallpaper's ID, category,
 * image links and pro flag. A tap on a pro wallpaper always goes through an interstitial ad. Other
 * taps alternate between no ad and an ad, tracked by a counter in the "appSettings" preferences
 * that every adapter instance reads and writes. The isPopular flag only chooses between two card
 * layouts.
 */
package com.elsarel.hackerwallpapers;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

public class imageAdapter extends RecyclerView.Adapter<imageAdapter.viewHolder>{
    List<imageModel> imageList;
    Context context;
    /**
     * False unless the five-argument constructor sets it; true selects the wallpaper_preview_card
     * layout instead of the centred one.
     */
    boolean isPopular;
    adsManager ads;
    Activity activity;

    private SharedPreferences sp;
    private SharedPreferences.Editor ed;
    private String SHARED_PREF="appSettings";
    private String ADCLICK_PREF="clickUsage";
    public  imageAdapter(List<imageModel> imageList, Context context, Activity activity, adsManager ads){
        this.imageList = imageList;
        this.context = context;
        this.ads = ads;
        this.activity = activity;
        // If reading preferences throws, sp is set to null and ed stays null, so the tap counter
        // is unavailable.
        try {
            sp = activity.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
            ed = sp.edit();
        }catch (Exception ex){
            sp = null;
        }
    }

    public imageAdapter(List<imageModel> imageList, Context context,Activity activity, boolean isPopular, adsManager ads){
        this.imageList = imageList;
        this.context = context;
        this.activity = activity;
        this.isPopular = isPopular;
        this.ads = ads;

        try {
            sp = activity.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
            ed = sp.edit();
        }catch (Exception ex){
            sp = null;
        }
    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView ;
        if (isPopular) {
            layoutView = LayoutInflater.from(context).inflate(R.layout.wallpaper_preview_card, parent, false);
        }else {
            layoutView = LayoutInflater.from(context).inflate(R.layout.wallpaper_preview_card_center, parent, false);
        }
        return new viewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull viewHolder holder, int position) {
        // Hands the model's fields and the shared ads, sp and ed to the holder so its click
        // listener can capture them.
        holder.setData(imageList.get(position).getImageURL(), imageList.get(position).getThumbnailURL(), imageList.get(position).getImageID(), imageList.get(position).getIsPro(), imageList.get(position).getCategoryID(), ads , sp, ed);

    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    public class viewHolder extends RecyclerView.ViewHolder{

        ImageView imageView;
        CardView isProBox;


        public viewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.mainImage);
            isProBox = itemView.findViewById(R.id.proCrown);
        }


        /**
         * Loads the thumbnail, using the same loading drawable as placeholder and on error, sets
         * the click listener and shows or hides the crown. Because holders are recycled, both the
         * listener and the crown visibility are set on every bind so nothing from an earlier item
         * remains.
         */
        public void setData(String hdImage, String thumbUrl, String imgID, boolean isPro, String categoryID, adsManager ads, SharedPreferences sp, SharedPreferences.Editor ed){
            Glide.with(context)
                    .load(thumbUrl)
                    .centerCrop()
                    .placeholder(R.drawable.loading_img)
                    .error(R.drawable.loading_img)
                    .into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, setWallpaperActivity.class);
                    intent.putExtra("wallpaper_id", imgID);
                    intent.putExtra("cat_id", categoryID);
                    intent.putExtra("imageLink", hdImage);
                    intent.putExtra("thumbnailLink", thumbUrl);
                    // The pro status travels as the string "y" or "n" rather than as a boolean
                    // extra.
                    intent.putExtra("ispro", isPro ? "y" : "n");

                    // Pro taps launch through the ad callback and return before the counter code,
                    // so they never change the tap count.
                    if(isPro){
                        //if Pro wallpaper
                        ads.showInterstitial(() -> {
                            // On Lollipop and later the tapped image becomes the shared element
                            // named "mainImage" in the transition to the next screen.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && activity != null) {
                                ActivityOptions options =
                                        ActivityOptions.makeSceneTransitionAnimation(activity, Pair.create(imageView, "mainImage"));
                                view.getContext().startActivity(intent, options.toBundle());
                            } else {
                                view.getContext().startActivity(intent);
                            }
                            return null;
                        });//end of ad
                        return;
                    }


                    if(sp == null){
                        return;
                    }

                    int adClickNumber = sp.getInt(ADCLICK_PREF,0);

                    // Only a stored count of exactly 1 shows an ad.
                    if (adClickNumber == 1) {
                        //ad service
                        ads.showInterstitial(() -> {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && activity != null) {
                                ActivityOptions options =
                                        ActivityOptions.makeSceneTransitionAnimation(activity, Pair.create(imageView, "mainImage"));
                                view.getContext().startActivity(intent, options.toBundle());
                            } else {
                                view.getContext().startActivity(intent);
                            }
                            return null;
                        });//end of ad
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && activity != null) {
                            ActivityOptions options =
                                    ActivityOptions.makeSceneTransitionAnimation(activity, Pair.create(imageView, "mainImage"));
                            view.getContext().startActivity(intent, options.toBundle());
                        } else {
                            view.getContext().startActivity(intent);
                        }

                    }


                    // Trace from 0: a tap shows no ad and stores 1; the next shows an ad and
                    // stores 2; the next resets 2 to 0 and stores 1 without an ad, so ads
                    // alternate from the second tap on.
                    adClickNumber = adClickNumber >= 2 ? 0 : adClickNumber;
                    adClickNumber++;
                    ed.putInt(ADCLICK_PREF, adClickNumber);
                    // commit writes synchronously, so the next tap on any card reads the new
                    // count.
                    ed.commit();



                }//end of onclick
            });//end of onclick listener

            if (isPro){
                isProBox.setVisibility(View.VISIBLE);
            }else{
                isProBox.setVisibility(View.GONE);
            }

        }

    }

}
