/*
 * Failures of updating a thing, including unknown or unassociated things.
 */
package com.cyvotia.thing.model.enums;

public enum UpdateThingError {
    ThingNotFound,
    ThingIsNotAssociated,
    InvalidParameters,
    RequiresRelogin,
    ConnectivityError,
    GeneralError
}
