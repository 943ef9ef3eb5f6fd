// Stand-in for the image slider library, which no registry here serves: one page per slide in a
// ViewPager2, the image loaded with Glide; a tap reports the slide's index to the listener.
package com.denzcoskun.imageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.interfaces.ItemClickListener;
import com.denzcoskun.imageslider.models.SlideModel;

import java.util.ArrayList;
import java.util.List;

public class ImageSlider extends FrameLayout {
    private final ViewPager2 pager;
    private List<SlideModel> slides = new ArrayList<>();
    private ItemClickListener itemClickListener;

    /**
     * Unlike the library's ImageSlider, this constructor reads none of the slider's own XML
     * attributes, so it never cycles pages by itself and draws no indicator dots; attrs go only to
     * FrameLayout.
     */
    public ImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView image = new ImageView(parent.getContext());
                image.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                return new RecyclerView.ViewHolder(image) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ImageView image = (ImageView) holder.itemView;
                SlideModel slide = slides.get(position);
                if (slide.getScaleType() == ScaleTypes.CENTER_CROP) {
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                Glide.with(image).load(slide.getImageUrl()).into(image);
                image.setOnClickListener(v -> {
                    if (itemClickListener != null) {
                        itemClickListener.onItemSelected(holder.getBindingAdapterPosition());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return slides.size();
            }
        });
    }

    public void setImageList(List<SlideModel> imageList) {
        slides = imageList;
        pager.getAdapter().notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
