package com.cyvotia.core.facade.interfaces;

/** Document storage block; the app stores no documents. */
public interface DocumentStorageAccess {
}
