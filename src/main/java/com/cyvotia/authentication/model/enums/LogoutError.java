/*
 * Logout failures. Every HTTP error status maps to GeneralError here.
 */
package com.cyvotia.authentication.model.enums;

public enum LogoutError {
    ConnectivityError,
    GeneralError
}
