package com.dorrevex.universalapp.model.screen;

import android.graphics.drawable.Drawable;

import java.util.Vector;

/**
 * One album (device bucket or social source) in the album list. Photos are kept newest first.
 */
public class PhoneAlbum {

    private final long id;
    private final String name;
    private final Drawable drawableCoverUri;
    private final Vector<Gallery> albumPhotos = new Vector<>();

    public PhoneAlbum(long id, String name, Drawable drawableCoverUri) {
        this.id = id;
        this.name = name;
        this.drawableCoverUri = drawableCoverUri;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The newest photo as a file URI; null for an album without photos.
     */
    public String getCoverUri() {
        return albumPhotos.isEmpty() ? null : "file://" + albumPhotos.get(0).getFilePath();
    }

    public Drawable getDrawableCoverUri() {
        return drawableCoverUri;
    }

    public int getCount() {
        return albumPhotos.size();
    }

    public Vector<Gallery> getAlbumPhotos() {
        return albumPhotos;
    }
}
