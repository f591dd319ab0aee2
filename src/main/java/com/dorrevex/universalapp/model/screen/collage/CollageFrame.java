/*
 * Plain holder for one collage frame choice: an int position, a selected flag and an int layout
 * image. Each is read and written through its own getter and setter, with no checks.
 */
package com.dorrevex.universalapp.model.screen.collage;

public class CollageFrame {
    private int position;
    private boolean selectStatus;
    private int layoutImage;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isSelectStatus() {
        return selectStatus;
    }

    public void setSelectStatus(boolean selectStatus) {
        this.selectStatus = selectStatus;
    }

    public int getLayoutImage() {
        return layoutImage;
    }

    public void setLayoutImage(int layoutImage) {
        this.layoutImage = layoutImage;
    }
}
