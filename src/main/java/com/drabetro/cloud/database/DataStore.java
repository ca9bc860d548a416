package com.drabetro.cloud.database;

import android.content.Context;

/**
 * Typed handle of one stored type; DaoManager keeps the database and does the work.
 */
public class DataStore<T> {

    public DataStore(Context context) {
    }
}
