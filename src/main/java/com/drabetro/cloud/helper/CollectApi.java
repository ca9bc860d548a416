/*
 * Decides whether an item is collected by asking DaoManager for CollectData rows in the "collect"
 * store and checking that the result is not empty. One overload matches on content id and site id,
 * the other on url.
 */
package com.drabetro.cloud.helper;

import android.content.Context;

import com.drabetro.cloud.database.DaoManager;
import com.drabetro.cloud.database.DataStore;
import com.drabetro.cloud.entities.CollectData;

public class CollectApi {

    public static boolean isCollected(Context context, DataStore<CollectData> store, String contentId, String siteId) {
        // A null siteId becomes an empty string, so the bound arguments hold no null. contentId is
        // passed through unchanged.
        return !DaoManager.getInstance(context).query(store, CollectData.class, "collect", " where contentid=? and siteid=?",
                new String[]{contentId, siteId == null ? "" : siteId}).isEmpty();
    }

    /**
     * Link items are looked up by their url.
     */
    public static boolean isCollected(Context context, DataStore<CollectData> store, String url) {
        return !DaoManager.getInstance(context).query(store, CollectData.class, "collect", " where url=?", new String[]{url}).isEmpty();
    }
}
