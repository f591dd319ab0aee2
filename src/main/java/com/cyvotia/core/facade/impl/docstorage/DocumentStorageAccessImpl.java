/*
 * Implements the document storage block with no members. The manager passed to the constructor is
 * not stored.
 */
package com.cyvotia.core.facade.impl.docstorage;

import com.cyvotia.core.facade.interfaces.DocumentStorageAccess;
import com.cyvotia.docstorage.communication.DocumentStorageManager;

public class DocumentStorageAccessImpl implements DocumentStorageAccess {

    public DocumentStorageAccessImpl(DocumentStorageManager documentStorageManager) {
    }
}
