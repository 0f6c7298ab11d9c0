/*
 * Mutable holder handed to a share platform, with six fields set through plain setters. Nothing
 * here checks that title and text are set or that only one image source is, so those rules rest on
 * whoever fills it.
 */
package com.evvenix.model;

import android.graphics.Bitmap;

/**
 * What a ShareContentProvider hands a platform: title and text are required, the link and one of
 * the image sources are optional.
 */
public class ShareContentModel {
    private String title;
    private String text;
    private String url;
    /**
     * imageUrl, imagePath and shareBitmap are three alternative image sources, each null until its
     * setter is called.
     */
    private String imageUrl;
    private String imagePath;
    /**
     * The Bitmap is held by reference and not copied, so the caller's Bitmap must stay valid until
     * the share uses it.
     */
    private Bitmap shareBitmap;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Bitmap getShareBitmap() {
        return shareBitmap;
    }

    public void setShareBitmap(Bitmap shareBitmap) {
        this.shareBitmap = shareBitmap;
    }
}
