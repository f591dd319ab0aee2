package com.cyvotia.core.network;

import com.cyvotia.core.network.interfaces.RequestListener;

/**
 * A built request. execute() returns at once and reports to the listener from the network
 * thread. No request is sent yet: every call reports its connectivity error.
 */
public class Executable<S, E> {

    private final E mConnectivityError;

    public Executable(E connectivityError) {
        mConnectivityError = connectivityError;
    }

    public void execute(final RequestListener<S, E> listener) {
        DefaultExecutorSupplier.getInstance().forSignleThreadNetworkExecutionCalls()
                .execute(() -> listener.error(mConnectivityError));
    }
}
