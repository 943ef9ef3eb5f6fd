// Stand-in for the Yodo1 MAS ad SDK, which no registry here serves: a plain box with the word
// "Ad" at the size asked, in place of a served banner.
package com.yodo1.mas.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class Yodo1MasBannerAdView extends TextView {

    public Yodo1MasBannerAdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void setAdSize(Yodo1MasBannerAdSize size) {
        float density = getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams((int) (size.width * density), (int) (size.height * density)));
    }

    /**
     * Only makes the box visible; no banner is requested, whereas the SDK's loadAd fetches an ad
     * to show.
     */
    public void loadAd() {
        setVisibility(VISIBLE);
    }
}
