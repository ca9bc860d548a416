package com.cmstopcloud.librarys.utils;

import android.app.Activity;

public class AnimationUtil {

    /**
     * Transition for a newly opened screen (type 0, the only one used).
     */
    public static void setAcitiityAnimation(Activity activity, int type) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }
}
