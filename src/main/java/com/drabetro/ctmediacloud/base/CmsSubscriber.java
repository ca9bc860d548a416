package com.drabetro.ctmediacloud.base;

import android.content.Context;

/**
 * Receives the answer of one request on the main thread.
 */
public abstract class CmsSubscriber<T> {

    public CmsSubscriber(Context context) {
    }

    public abstract void onSuccess(T result);

    public abstract void onFailure(String errStr);
}
