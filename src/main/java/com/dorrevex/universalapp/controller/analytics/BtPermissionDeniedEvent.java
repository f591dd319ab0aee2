/*
 * Analytics event bt_permission_denied, passing the permission name to its superclass under key
 * permission.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class BtPermissionDeniedEvent extends AbstractAnalyticsEvent {

    public BtPermissionDeniedEvent(String permission) {
        super("bt_permission_denied", "permission", permission);
    }
}
