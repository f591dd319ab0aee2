package com.cyvotia.core;

/** One holder of token providers, shared by InAppMessages, DocumentStorage and Manage. */
public class TokenProviderContainer {
}
