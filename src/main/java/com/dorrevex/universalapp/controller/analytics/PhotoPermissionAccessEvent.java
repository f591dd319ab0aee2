/*
 * Analytics event photo_permission_access, passing the permission name to its superclass under key
 * permission.
 */
package com.dorrevex.universalapp.controller.analytics;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class PhotoPermissionAccessEvent extends AbstractAnalyticsEvent {

    public PhotoPermissionAccessEvent(String permission) {
        super("photo_permission_access", "permission", permission);
    }
}
