package com.cyvotia.core.network;

/** Last step of a request chain; build() gives the Executable. */
public class RequestBuilder<S, E> {

    private final E mConnectivityError;

    public RequestBuilder(E connectivityError) {
        mConnectivityError = connectivityError;
    }

    public Executable<S, E> build() {
        return new Executable<>(mConnectivityError);
    }
}
