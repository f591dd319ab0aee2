/*
 * Lets a screen hand a fragment to its host, to be added or switched to.
 */
package com.dorrevex.universalapp.controller.interfaces;

import androidx.fragment.app.Fragment;

public interface SwitchToFragment {
    void addToFragment(Fragment frag);

    void switchToFragment(Fragment frag);
}
