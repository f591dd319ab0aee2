/*
 * Analytics event tap_share_photo, built with its name only and no parameters.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class TapSharePhotoEvent extends AbstractAnalyticsEvent {

    public TapSharePhotoEvent() {
        super("tap_share_photo");
    }
}
