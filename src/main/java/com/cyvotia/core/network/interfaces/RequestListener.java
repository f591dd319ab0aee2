package com.cyvotia.core.network.interfaces;

/** Result of an executed request; may be called on a worker thread. */
public interface RequestListener<S, E> {
    void success(S result);

    void error(E error);
}
