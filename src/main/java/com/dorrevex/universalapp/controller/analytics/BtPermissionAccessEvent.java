/*
 * Analytics event bt_permission_access, passing the permission name to its superclass under key
 * permission.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class BtPermissionAccessEvent extends AbstractAnalyticsEvent {

    public BtPermissionAccessEvent(String permission) {
        super("bt_permission_access", "permission", permission);
    }
}
