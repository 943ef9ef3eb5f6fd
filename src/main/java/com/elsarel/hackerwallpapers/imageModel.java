/*
 * Holds one wallpaper entry as parsed from the server's JSON: full-size and thumbnail URLs, ID,
 * pro flag and category ID. The list activity builds these, and the grid adapter reads them back
 * through the getters to fill cards and launch intents.
 */
package com.elsarel.hackerwallpapers;

public class imageModel {
    String imageURL, categoryID;
    String imageID;
    boolean isPro;
    String thumbnailURL;

    public imageModel(String imageURL, String thumbnailURL, String imageID, boolean isPro, String categoryID){
        this.imageURL = imageURL;
        this.imageID = imageID;
        this.isPro = isPro;
        this.thumbnailURL = thumbnailURL;
        this.categoryID = categoryID;
    }

    public  String getImageURL(){
        return imageURL;
    }

    public  String getImageID(){
        return imageID;
    }

    public boolean getIsPro(){
        return isPro;
    }

    public String getThumbnailURL(){
        return this.thumbnailURL;
    }
    public String getCategoryID(){
        return this.categoryID;
    }
}
