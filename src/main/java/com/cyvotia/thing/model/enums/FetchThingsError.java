/*
 * Failures of listing things: relogin needed, connectivity, or anything else.
 */
package com.cyvotia.thing.model.enums;

public enum FetchThingsError {
    RequiresRelogin,
    ConnectivityError,
    GeneralError
}
