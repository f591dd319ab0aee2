/*
 * Ways associating a thing can fail, from already-associated to connectivity.
 */
package com.cyvotia.thing.model.enums;

public enum AssociateThingError {
    ThingAlreadyAssociated,
    ThingNotAllowed,
    InvalidParameters,
    RequiresRelogin,
    ConnectivityError,
    GeneralError
}
