/*
 * A ViewPager that records where each touch goes down and, when the finger lifts within the system
 * touch slop of that point, reports a tap on the current page. Every event is still passed on, so
 * swiping works as usual.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A ViewPager that reports a tap (down and up without a drag) on its current page.
 */
public class ChildViewPager extends ViewPager {
    private OnChildPagerClickListener listener;
    private float downX;
    private float downY;
    /**
     * The scaled touch slop in pixels, read from the system configuration once at construction.
     */
    private final int touchSlop;

    public ChildViewPager(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnChildPagerClickListener(OnChildPagerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && listener != null
                && Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
            listener.onChildPagerClick(getCurrentItem());
        }
        // The event always goes on to the ViewPager, so reporting a tap never blocks paging.
        return super.dispatchTouchEvent(ev);
    }

    public interface OnChildPagerClickListener {
        void onChildPagerClick(int position);
    }
}
