package com.drabetro.cloud.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.drabetro.cloud.entities.AccountEntity;

/**
 * The signed-in account, kept as JSON in its own preferences file.
 */
public class AccountUtils {
    private static final String KEY = "account";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
    }

    public static AccountEntity getAccountEntity(Context context) {
        String json = prefs(context).getString(KEY, null);
        return json == null ? null : FastJsonTools.createJsonBean(json, AccountEntity.class);
    }

    public static void setAccountEntity(Context context, AccountEntity entity) {
        if (entity == null) {
            prefs(context).edit().remove(KEY).apply();
        } else {
            prefs(context).edit().putString(KEY, FastJsonTools.createJsonString(entity)).apply();
        }
    }

    public static String getMemberId(Context context) {
        AccountEntity entity = getAccountEntity(context);
        return entity == null || entity.getMemberid() == null ? "" : entity.getMemberid();
    }
}
