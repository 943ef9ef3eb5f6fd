// Stand-in for the Yodo1 MAS ad SDK, which no registry here serves: only what the app calls.
package com.yodo1.mas.banner;

public enum Yodo1MasBannerAdSize {
    Banner(320, 50),
    IABMediumRectangle(300, 250);

    public final int width;
    public final int height;

    Yodo1MasBannerAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
