package com.drabetro.ctmediacloud;

/**
 * Handle of one request; after cancel() its answer is dropped.
 */
public class OpenCmsClient {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    boolean isCancelled() {
        return cancelled;
    }
}
