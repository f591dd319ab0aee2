/*
 * Reset-password failures. Executable maps HTTP 400 to InvalidParameters and 403 to
 * EmailIsNotVerified.
 */
package com.cyvotia.authentication.model.enums;

public enum ResetPasswordError {
    EmailIsNotVerified,
    InvalidParameters,
    ConnectivityError,
    GeneralError
}
