/*
 * Supplies a ListView to the pull-to-refresh base and tells it whether the list is scrolled to its
 * top or bottom. It registers itself as the list's scroll listener and forwards every callback to
 * a listener set through its own setOnScrollListener, which callers must use instead of setting
 * one on the list, since that would replace this one.
 */
package com.cmstopcloud.librarys.views.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView with pull-to-refresh; scroll load fires when the last row becomes visible.
 */
public class PullToRefreshListView extends PullToRefreshBases<ListView> implements AbsListView.OnScrollListener {
    private AbsListView.OnScrollListener scrollListener;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(this);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView listView = getRefreshableView();
        View first = listView.getChildAt(0);
        // An empty list counts as at the top; otherwise the first row must be position 0 with its
        // top not above the list's top padding.
        return first == null || (listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView listView = getRefreshableView();
        View last = listView.getChildAt(listView.getChildCount() - 1);
        // An empty list likewise counts as at the bottom; otherwise the last adapter row must be
        // visible with its bottom inside the bottom padding.
        return last == null || (listView.getLastVisiblePosition() == listView.getCount() - 1
                && last.getBottom() <= listView.getHeight() - listView.getPaddingBottom());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        ListView listView = getRefreshableView();
        // rows beyond the header views, with the last one in sight
        if (isScrollLoadEnabled() && totalItemCount > listView.getHeaderViewsCount() + listView.getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // startLoading ignores repeated calls while a load is running, so the many scroll
            // callbacks at the end start only one load.
            startLoading();
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
