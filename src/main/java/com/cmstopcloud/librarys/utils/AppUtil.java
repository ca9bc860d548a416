/*
 * Answers connectivity questions from the system's active network and flags list items whose
 * content id appears among the stored read ids. Both network checks share getActiveNetwork, which
 * yields null when the connectivity service is absent, so each check then reports false.
 */
package com.cmstopcloud.librarys.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drabetro.cloud.base.ReadedItemUtils;
import com.drabetro.cloud.entities.NewItem;

import java.util.List;

public class AppUtil {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Marks the items whose content id has been read.
     */
    public static List<NewItem> setReadedProperty(Context context, List<NewItem> list) {
        // The read ids are fetched once per call, and contains then scans that list for each item;
        // items not found keep whatever flag they already had.
        List<String> readIds = ReadedItemUtils.getInstance().getAllReadStrings(context);
        for (NewItem item : list) {
            if (readIds.contains(item.getContentid())) {
                item.setIsReaded(1);
            }
        }
        return list;
    }
}
