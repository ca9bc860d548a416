package com.cmstopcloud.librarys.utils;

import android.content.Context;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;

/**
 * Icon glyphs are string resources shown as the text of a TextView.
 */
public class BgTool {

    public static void setTextBgIcon(Context context, TextView view, int icon) {
        view.setText(context.getString(icon));
    }

    public static void setTextBgIcon(Context context, TextView view, int icon, int colorRes) {
        setTextColorAndIcon(context, view, icon, colorRes, true);
    }

    /**
     * color is a colour value, applied when setColor is true.
     */
    public static void setTextBgIcon(Context context, TextView view, int icon, int color, boolean setColor) {
        setTextBgIcon(context, view, icon);
        if (setColor) {
            view.setTextColor(color);
        }
    }

    public static void setTextColorAndIcon(Context context, TextView view, int icon, int colorRes, boolean setColor) {
        setTextBgIcon(context, view, icon, context.getResources().getColor(colorRes), setColor);
    }

    /**
     * The icon in the theme colour.
     */
    public static void setTextBgIconTC(Context context, TextView view, int icon) {
        setTextBgIcon(context, view, icon, ActivityUtils.getThemeColor(context), true);
    }
}
