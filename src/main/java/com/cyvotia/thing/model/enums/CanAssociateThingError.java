/*
 * Failures of the association check: bad input, relogin, connectivity, other.
 */
package com.cyvotia.thing.model.enums;

public enum CanAssociateThingError {
    InvalidParameters,
    RequiresRelogin,
    ConnectivityError,
    GeneralError
}
