/*
 * Holds three strings read through getters by allCategoriesAdapter. The adapter loads
 * categoryImage with Glide, shows categoryName, and decides from categoryID whether a tap opens a
 * link or a grid.
 */
package com.elsarel.hackerwallpapers;

/**
 * One category, or one promo app with its link in the ID slot and its banner as the image.
 */
public class allCategoriesModel {
    String categoryID, categoryImage, categoryName;

    public allCategoriesModel(String categoryID, String categoryImage, String categoryName){
        this.categoryID = categoryID;
        this.categoryImage = categoryImage;
        this.categoryName = categoryName;
    }

    public String getCategoryID(){
        return categoryID;
    }

    public String getCategoryImage(){
        return categoryImage;
    }

    public String getCategoryName(){
        return categoryName;
    }
}
