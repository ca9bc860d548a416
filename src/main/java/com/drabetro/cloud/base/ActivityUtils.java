package com.drabetro.cloud.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cmstopcloud.librarys.utils.DialogUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.drabetro.cloud.activities.LoginActivity;
import com.drabetro.cloud.activities.NewsDetailActivity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.SlideNewItem;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.suzhou.release.R;

import java.util.HashMap;
import java.util.Map;

public class ActivityUtils {

    public static int getThemeColor(Context context) {
        return context.getResources().getColor(R.color.theme_color);
    }

    public static void showPermDialog(Context context, int msgRes, DialogUtils.OnAlertDialogListener listener) {
        DialogUtils.getInstance(context).createAlertDialog(null, context.getString(msgRes), null, null, listener).show();
    }

    /**
     * Sends the points request of the action for the signed-in member; the answer is not used.
     */
    public static void getIntegarl(Context context, String action) {
        String memberId = AccountUtils.getMemberId(context);
        if (memberId.isEmpty()) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("memberid", memberId);
        params.put("action", action);
        CTMediaCloudRequest.getInstance().request("points", params, String.class, null);
    }

    public static void startLoginActivity(Context context, LoginType loginType) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("loginType", loginType);
        start(context, intent);
    }

    /**
     * Tag drawable of a consultation status code.
     */
    public static int getConsultTwoTagIcon(String status) {
        if ("1".equals(status)) {
            return R.drawable.consult_tag_accepted;
        } else if ("2".equals(status)) {
            return R.drawable.consult_tag_back;
        } else if ("3".equals(status)) {
            return R.drawable.consult_tag_replied;
        } else if ("-1".equals(status)) {
            return R.drawable.consult_tag_audit;
        }
        return R.drawable.consult_tag_passed;
    }

    public static void startNewsDetailActivity(Context context, int modeID, Intent intent, Bundle bundle, NewItem newItem, boolean flag) {
        intent.setClass(context, NewsDetailActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("newItem", newItem);
        intent.putExtra("modeID", modeID);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static NewItem slideNewItemToNewItem(SlideNewItem slideItem) {
        NewItem newItem = new NewItem();
        newItem.setContentid(slideItem.getContentid());
        newItem.setTitle(slideItem.getTitle());
        newItem.setThumb(slideItem.getThumb());
        newItem.setAppid(slideItem.getAppid());
        newItem.setUrl(slideItem.getUrl());
        return newItem;
    }

    public static boolean isCanComment(Context context) {
        return isOn(context, "can_comment", R.bool.can_comment);
    }

    public static boolean isOpenSysComment(Context context) {
        return isOn(context, "open_sys_comment", R.bool.open_sys_comment);
    }

    public static boolean isOpenChangYan(Context context) {
        return isOn(context, "open_changyan", R.bool.open_changyan);
    }

    // A switch saved in the settings wins over its default resource.
    private static boolean isOn(Context context, String key, int defaultRes) {
        return XmlUtils.getInstance(context).getKeyBooleanValue(key, context.getResources().getBoolean(defaultRes));
    }
}
