package com.dorrevex.universalapp.model.screen;

import android.graphics.drawable.Drawable;

import java.util.Vector;

/**
 * One album (device bucket or social source) in the album list.
 */
public class PhoneAlbum {

    private long id;
    private String name;
    private String coverUri;
    private Drawable drawableCoverUri;
    private int count;
    private final Vector<Gallery> albumPhotos = new Vector<>();

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCoverUri() {
        return coverUri;
    }

    public Drawable getDrawableCoverUri() {
        return drawableCoverUri;
    }

    public int getCount() {
        return count;
    }

    public Vector<Gallery> getAlbumPhotos() {
        return albumPhotos;
    }
}
