package com.dorrevex.universalapp.view.fragment;

import androidx.fragment.app.Fragment;

import com.dorrevex.universalapp.view.activity.BaseActivity;

/**
 * The gallery page of the home screen: albums, social sources and the photo grid.
 */
public class MainGalleryFragment extends Fragment implements BaseActivity.Messanger {

    public static String socialMedia;

    public void refreshUiAfterImageCaptured() {
    }

    @Override
    public void onMessageReceived(int print, byte[] printerStatus) {
    }

    @Override
    public void onMessageBTDisconnected() {
    }
}
