/*
 * Failures of fetching the signed-in user, from authentication to connectivity.
 */
package com.cyvotia.user.model.enums;

public enum FetchMeError {
    UnauthenticatedUser,
    UnauthorizedToken,
    InvalidParameters,
    ProtocolError,
    ConnectivityError,
    GeneralError
}
