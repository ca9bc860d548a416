package com.drabetro.cloud.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.drabetro.cloud.entities.CollectData;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewReadedItem;
import com.drabetro.cloud.entities.SlideNewItem;
import com.drabetro.cloud.entities.SpecialEntity;
import com.drabetro.cloud.entities.SpecialNewsEntity;
import com.drabetro.cloud.entities.SpecialSlideEntity;
import com.drabetro.cloud.entities.ZanData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One SQLite database; each row holds the object as JSON plus the columns the queries select by.
 */
public class DaoManager extends SQLiteOpenHelper {
    private static final String[] COLUMNS = {"menuID", "contentid", "specialid", "siteid", "url"};
    private static final Map<Class<?>, String> TABLES = new HashMap<Class<?>, String>();
    private static DaoManager instance;
    private final Context appContext;

    static {
        TABLES.put(NewItem.class, "news");
        TABLES.put(SlideNewItem.class, "slides");
        TABLES.put(SpecialEntity.class, "specialtype");
        TABLES.put(SpecialSlideEntity.class, "specialslides");
        TABLES.put(SpecialNewsEntity.class, "specials");
        TABLES.put(CollectData.class, "collect");
        TABLES.put(ZanData.class, "zan");
        TABLES.put(NewReadedItem.class, "readed");
    }

    private DaoManager(Context appContext) {
        super(appContext, "cloud.db", null, 1);
        this.appContext = appContext;
    }

    public static synchronized DaoManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new DaoManager(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES.values()) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT, "
                    + "menuID TEXT, contentid TEXT, specialid TEXT, siteid TEXT, url TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public <T> List<T> query(DataStore<T> store, Class<T> cls, String table, String where, String[] args) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = getReadableDatabase().rawQuery("select json from " + table + where, args);
        try {
            while (cursor.moveToNext()) {
                list.add(FastJsonTools.createJsonBean(cursor.getString(0), cls));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public <T> void save(DataStore<T> store, T obj) {
        insert(store, obj);
    }

    public <T> void insert(DataStore<T> store, T obj) {
        getWritableDatabase().insert(TABLES.get(obj.getClass()), null, toValues(obj));
    }

    /**
     * Removes the rows of the same special as obj, or else of the same link (by url) or content
     * (by contentid and siteid).
     */
    public <T> void delete(DataStore<T> store, T obj) {
        ContentValues values = toValues(obj);
        String table = TABLES.get(obj.getClass());
        String contentId = values.getAsString("contentid");
        String url = values.getAsString("url");
        if (!values.getAsString("specialid").isEmpty()) {
            getWritableDatabase().delete(table, "specialid=?", new String[]{values.getAsString("specialid")});
        } else if (!url.isEmpty() && ("0".equals(contentId) || contentId.startsWith("#"))) {
            getWritableDatabase().delete(table, "url=?", new String[]{url});
        } else {
            getWritableDatabase().delete(table, "contentid=? and siteid=?", new String[]{contentId, values.getAsString("siteid")});
        }
    }

    public <T> void deleteByMenu(DataStore<T> store, T obj) {
        getWritableDatabase().delete(TABLES.get(obj.getClass()), "menuID=?", new String[]{toValues(obj).getAsString("menuID")});
    }

    /**
     * The JSON and the where-columns of obj; absent ones are "". A collected item's url is its
     * wapurl.
     */
    private static ContentValues toValues(Object obj) {
        String json = FastJsonTools.createJsonString(obj);
        JSONObject fields = JSON.parseObject(json);
        ContentValues values = new ContentValues();
        values.put("json", json);
        for (String column : COLUMNS) {
            String value = fields.getString(column);
            if (value == null && column.equals("url")) {
                value = fields.getString("wapurl");
            }
            values.put(column, value == null ? "" : value);
        }
        return values;
    }
}
