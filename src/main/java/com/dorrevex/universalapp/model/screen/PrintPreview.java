/*
 * Plain data holder for one print-queue entry: its bitmap, URL, id, page count, position,
 * timestamp text and two flags. It is Serializable so it can be passed between screens.
 */
package com.dorrevex.universalapp.model.screen;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One image queued for printing with its print settings. The bitmap is not serialized.
 */
public class PrintPreview implements Serializable {

    /**
     * Transient, so it comes back null after serialization. Only imageUrl and the other fields
     * survive.
     */
    private transient Bitmap imagebitmap;
    private String imageUrl;
    private String imageId;
    private int pageCount;
    private int position;
    private String timeStamp;
    private boolean timeStampStatus;
    private boolean colorFilterApplied;

    public Bitmap getImagebitmap() {
        return imagebitmap;
    }

    public void setImagebitmap(Bitmap imagebitmap) {
        this.imagebitmap = imagebitmap;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean isTimeStampStatus() {
        return timeStampStatus;
    }

    public void setTimeStampStatus(boolean timeStampStatus) {
        this.timeStampStatus = timeStampStatus;
    }

    public boolean isColorFilterApplied() {
        return colorFilterApplied;
    }

    public void setColorFilterApplied(boolean colorFilterApplied) {
        this.colorFilterApplied = colorFilterApplied;
    }
}
