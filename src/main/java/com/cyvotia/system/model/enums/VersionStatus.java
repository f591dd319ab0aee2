/*
 * The server's verdict on this app version: fine, update advised, or unsupported.
 */
package com.cyvotia.system.model.enums;

public enum VersionStatus {
    Ok,
    NewVersionRecommended,
    NotSupported
}
