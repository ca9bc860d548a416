/*
 * Marks news items as read: one helper rewrites the item's database record through DaoManager, the
 * other greys the title of its list row; they share no state.
 */
package com.drabetro.cloud.database;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.drabetro.cloud.entities.NewReadedItem;
import com.suzhou.release.R;

public class ReadedItemDbUtils {

    /**
     * Stores the item as read, once per content id.
     */
    public static void saveReadedItem(Context context, NewReadedItem item) {
        DataStore<NewReadedItem> store = new DataStore<NewReadedItem>(context);
        DaoManager.getInstance(context).delete(store, item);
        DaoManager.getInstance(context).insert(store, item);
    }

    /**
     * Colours the tapped row's title as read.
     */
    public static void markViewReaded(Context context, View view) {
        View title = view.findViewById(R.id.news_item_title);
        // findViewById returns null when the row has no such view, and instanceof is false for
        // null, so such rows are left unchanged.
        if (title instanceof TextView) {
            ((TextView) title).setTextColor(context.getResources().getColor(R.color.color_999999));
        }
    }
}
