/*
 * Decides whether an item is praised by asking DaoManager for ZanData rows in the "zan" store and
 * checking that the result is not empty. One overload matches on content id and site id, the other
 * on url.
 */
package com.drabetro.cloud.helper;

import android.content.Context;

import com.drabetro.cloud.database.DaoManager;
import com.drabetro.cloud.database.DataStore;
import com.drabetro.cloud.entities.ZanData;

public class ZanApi {

    public static boolean isPraised(Context context, DataStore<ZanData> store, String contentId, String siteId) {
        // A null siteId becomes an empty string, so the bound arguments hold no null. contentId is
        // passed through unchanged.
        return !DaoManager.getInstance(context).query(store, ZanData.class, "zan", " where contentid=? and siteid=?",
                new String[]{contentId, siteId == null ? "" : siteId}).isEmpty();
    }

    /**
     * Link items are looked up by their url.
     */
    public static boolean isPraised(Context context, DataStore<ZanData> store, String url) {
        return !DaoManager.getInstance(context).query(store, ZanData.class, "zan", " where url=?", new String[]{url}).isEmpty();
    }
}
