/*
 * Anonymous signup failures. HTTP 400 selects InvalidParameters and 403 selects
 * InvalidApplicationId.
 */
package com.cyvotia.authentication.model.enums;

public enum SignupAnonymouslyError {
    InvalidApplicationId,
    InvalidParameters,
    ConnectivityError,
    GeneralError
}
