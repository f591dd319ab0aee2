/*
 * Analytics event tap_sticker with two parameters: the folder under sticker_folder and the sticker
 * under sticker.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class TapStickerAnalyticsEvent extends AbstractAnalyticsEvent {

    public TapStickerAnalyticsEvent(String folder, String sticker) {
        super("tap_sticker", "sticker_folder", folder, "sticker", sticker);
    }
}
