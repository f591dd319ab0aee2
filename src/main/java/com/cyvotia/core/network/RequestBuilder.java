package com.cyvotia.core.network;

/** Last step of a request chain; build() gives the Executable. */
public class RequestBuilder<S, E extends Enum<E>> {

    private final NetworkClient mClient;
    private final String mMethod;
    private final String mPath;
    private final Object mBody;
    private final Executable.ResponseHandler<S> mHandler;
    private final E mConnectivityError;
    private Runnable mOnDone;

    public RequestBuilder(NetworkClient client, String method, String path, Object body,
                          Executable.ResponseHandler<S> handler, E connectivityError) {
        mClient = client;
        mMethod = method;
        mPath = path;
        mBody = body;
        mHandler = handler;
        mConnectivityError = connectivityError;
    }

    /** Runs when the request ends, whatever the answer, before the listener is told. */
    public RequestBuilder<S, E> whenDone(Runnable onDone) {
        mOnDone = onDone;
        return this;
    }

    public Executable<S, E> build() {
        return new Executable<>(mClient.getHttpClient(), mClient.newRequest(mMethod, mPath, mBody),
                mHandler, mConnectivityError, mOnDone);
    }
}
