/*
 * Makes a TextView scroll endlessly as a marquee, and slides views in or out vertically by their
 * own height over 300 ms. Visibility is set at the start of each animation, and the four public
 * slide methods differ only in their offsets and ignore their context.
 */
package com.cmstopcloud.librarys.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

public class ViewUtil {
    private static final long DURATION = 300;

    public static void setMarqueeText(TextView view) {
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee forever.
        view.setMarqueeRepeatLimit(-1);
        // The marquee runs only while the view is selected.
        view.setSelected(true);
    }

    public static void EntryFromButtom(Context context, View view) {
        slide(view, 1f, 0f, View.VISIBLE);
    }

    public static void EntryFromTop(Context context, View view) {
        slide(view, -1f, 0f, View.VISIBLE);
    }

    public static void LeaveFromButtom(Context context, View view) {
        slide(view, 0f, 1f, View.GONE);
    }

    public static void LeaveFromTop(Context context, View view) {
        slide(view, 0f, -1f, View.GONE);
    }

    // A view with a running animation is still drawn after it is set GONE.
    private static void slide(View view, float fromY, float toY, int visibility) {
        // Offsets are fractions of the view's own height: 1 is one full height below its place and
        // -1 is one above.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
        view.setVisibility(visibility);
    }
}
