/*
 * A process-wide singleton holding two executors. Both are created with the class, and no shutdown
 * appears in this class.
 */
package com.cyvotia.core.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Executors for network calls: one thread for ordinary calls, a pool for GET-only ones. */
public class DefaultExecutorSupplier {

    private static final DefaultExecutorSupplier msInstance = new DefaultExecutorSupplier();

    /**
     * One worker thread runs the submitted tasks one at a time, in submission order.
     */
    private final ExecutorService mSingleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * The cached pool creates threads as needed and reuses idle ones, so parallel tasks are not
     * capped.
     */
    private final ExecutorService mParallelExecutor = Executors.newCachedThreadPool();

    private DefaultExecutorSupplier() {
    }

    public static DefaultExecutorSupplier getInstance() {
        return msInstance;
    }

    public ExecutorService forSignleThreadNetworkExecutionCalls() {
        return mSingleThreadExecutor;
    }

    public ExecutorService forParallelNetworkExecutionCalls() {
        return mParallelExecutor;
    }
}
