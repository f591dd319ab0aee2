/*
 * Failures of the version-status check: connection problems or anything else.
 */
package com.cyvotia.system.model.enums;

public enum CheckAppVersionStatusError {
    ConnectivityError,
    GeneralError
}
