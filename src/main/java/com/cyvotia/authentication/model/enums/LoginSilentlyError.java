/*
 * Failures of silent login. Executable picks RequiresRelogin for an HTTP 401.
 */
package com.cyvotia.authentication.model.enums;

public enum LoginSilentlyError {
    RequiresRelogin,
    ConnectivityError,
    GeneralError
}
