/*
 * Analytics event tap_edit_photo, built with its name only and no parameters.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class TapEditPhotoEvent extends AbstractAnalyticsEvent {

    public TapEditPhotoEvent() {
        super("tap_edit_photo");
    }
}
