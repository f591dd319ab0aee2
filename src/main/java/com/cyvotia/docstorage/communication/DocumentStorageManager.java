package com.cyvotia.docstorage.communication;

import com.cyvotia.core.TokenProviderContainer;

/** Server side of document storage; the app stores no documents. */
public class DocumentStorageManager {

    public DocumentStorageManager(String baseUrl, TokenProviderContainer tokenProviderContainer) {
    }
}
