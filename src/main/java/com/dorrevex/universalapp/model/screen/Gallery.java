package com.dorrevex.universalapp.model.screen;

import java.io.Serializable;

/**
 * One gallery photo, local or remote, with its grid position and selection state.
 */
public class Gallery implements Serializable {

    private String filePath;
    private int position;
    private boolean staggeredStatus;
    private boolean selected;
    private boolean showLoader;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * The last part of the path or URL, used to name a downloaded copy.
     */
    public String getFileName() {
        return filePath.substring(filePath.lastIndexOf('/') + 1);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean getStaggeredStatus() {
        return staggeredStatus;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isShowLoader() {
        return showLoader;
    }

    public void setShowLoader(boolean showLoader) {
        this.showLoader = showLoader;
    }
}
