package com.dorrevex.universalapp.view.activity;

import android.app.Activity;
import android.widget.ImageView;

/**
 * The collage editor: rotate, mirror and flip the selected slot, then save or print.
 */
public class PhotoboothEditActivity extends BaseActivity {

    public static Activity clearBackStack;

    public void setRotateImage(ImageView imageView) {
    }

    public void setMirrorImage(ImageView imageView) {
    }

    public void activateMirrorAndFlipTab() {
    }

    public void deActivateMirrorAndFlipTab() {
    }
}
