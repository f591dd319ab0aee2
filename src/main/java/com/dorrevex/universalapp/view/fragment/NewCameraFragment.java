package com.dorrevex.universalapp.view.fragment;

import androidx.fragment.app.Fragment;

/**
 * The camera page of the home screen.
 */
public class NewCameraFragment extends Fragment {
}
