/*
 * Binds allCategoriesModel rows to all_categories_item views. onCreateViewHolder inflates a row,
 * and onBindViewHolder hands the model's ID, image URL and name to viewHolder.setData. setData
 * loads the image with Glide, sets the name and installs the click handler. The list is held by
 * reference, so changes to it show only after the caller notifies the adapter.
 */
package com.elsarel.hackerwallpapers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Category list adapter. A tap on a promo entry (an http or https link in the ID slot) opens the
 * link; a tap on a category opens its grid after an interstitial, as the home slider does.
 */
public class allCategoriesAdapter extends RecyclerView.Adapter<allCategoriesAdapter.viewHolder>{
    List<allCategoriesModel> categoryList;
    Context context;
    /**
     * One manager serves every row, so all category taps draw on the same interstitial.
     */
    adsManager ads;

    public allCategoriesAdapter(List<allCategoriesModel> categoryList, Context context, adsManager ads){
        this.categoryList = categoryList;
        this.context = context;
        this.ads = ads;
    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(context).inflate(R.layout.all_categories_item, parent, false);
        return new viewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull viewHolder holder, int position) {
        allCategoriesModel category = categoryList.get(position);
        holder.setData(category.getCategoryID(), category.getCategoryImage(), category.getCategoryName());
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    public class viewHolder extends RecyclerView.ViewHolder{

        ImageView categoryImage;
        TextView categoryName;

        public viewHolder(@NonNull View itemView) {
            super(itemView);
            categoryImage = itemView.findViewById(R.id.categoryImage);
            categoryName = itemView.findViewById(R.id.categoryName);
        }

        public void setData(String catID, String imageUrl, String name){
            // The same loading_img shows while loading and on failure. A row with a bad URL
            // therefore still shows that image, not a blank or a recycled row's old picture.
            Glide.with(context)
                    .load(imageUrl)
                    .centerCrop()
                    .placeholder(R.drawable.loading_img)
                    .error(R.drawable.loading_img)
                    .into(categoryImage);
            categoryName.setText(name);
            // A new listener is set on every bind, so a recycled row never opens the entry it
            // showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String actionLink = catID.trim();
                    if(actionLink.startsWith("http://") || actionLink.startsWith("https://")){
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(actionLink));
                        context.startActivity(intent);
                    } else {
                        // The grid screen reads cat_name, cat_id and action_type. The action type
                        // "category" selects the per-category listing; the other kinds the grid
                        // knows are "popular" and "myFavs".
                        Intent categoryAllImages = new Intent(context, categoryImagesActivity.class);
                        categoryAllImages.putExtra("cat_name", name.trim());
                        categoryAllImages.putExtra("cat_id", actionLink);
                        categoryAllImages.putExtra("action_type", "category");
                        // The grid starts inside the callback, so it opens after the interstitial
                        // closes or fails to open, or at once when none is loaded.
                        ads.showInterstitial(() -> {
                            context.startActivity(categoryAllImages);
                            return null;
                        });
                    }
                }
            });
        }
    }
}
