package com.drabetro.cloud.base;

import android.content.Context;
import android.database.Cursor;

import com.drabetro.cloud.database.DaoManager;

import java.util.ArrayList;
import java.util.List;

public class ReadedItemUtils {
    private static ReadedItemUtils instance;

    public static synchronized ReadedItemUtils getInstance() {
        if (instance == null) {
            instance = new ReadedItemUtils();
        }
        return instance;
    }

    /**
     * Content ids of the items read, from the read-items table.
     */
    public List<String> getAllReadStrings(Context context) {
        List<String> ids = new ArrayList<String>();
        Cursor cursor = DaoManager.getInstance(context).getReadableDatabase().rawQuery("select contentid from readed", null);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }
}
