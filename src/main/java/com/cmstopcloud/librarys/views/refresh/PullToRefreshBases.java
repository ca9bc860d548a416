/*
 * Adds pull-to-refresh and load-more to one child view by stacking a header text, that child and a
 * footer text, and by intercepting vertical drags. Subclasses create the child and report whether
 * it sits at its top or bottom; onInterceptTouchEvent picks a pull direction from those checks,
 * onTouchEvent follows the drag, and a release past the threshold calls startRefreshing or
 * startLoading. The owner must then call onPullDownRefreshComplete or onPullUpRefreshComplete,
 * because the refreshing and loading flags block further listener calls until then.
 */
package com.cmstopcloud.librarys.views.refresh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.suzhou.release.R;

/**
 * A header (state and last-updated label), the refreshable view and a footer, stacked vertically.
 * Pulling down at the top refreshes; reaching the bottom (scroll load) or pulling up there
 * (pull load) loads more.
 */
public abstract class PullToRefreshBases<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBases<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBases<V> refreshView);
    }

    private T refreshableView;
    private TextView headerView;
    private TextView footerView;
    private OnRefreshListener<T> refreshListener;
    private Handler handler = new Handler(Looper.getMainLooper());
    private CharSequence lastUpdatedLabel = "";
    private boolean pullLoadEnabled;
    private boolean scrollLoadEnabled;
    /**
     * True until the owner calls setHasMoreData(false); a refresh or a completed load sets it back
     * to true.
     */
    private boolean hasMoreData = true;
    private boolean refreshing;
    private boolean loading;
    private int touchSlop;
    private int threshold;
    private float downY;
    // 1 while pulling down, -1 while pulling up, 0 otherwise
    private int pullDirection;

    public PullToRefreshBases(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Movement below the touch slop counts as a tap, not a pull.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels, so 180 px at density 3.0; the halved drag distance must exceed it to
        // trigger a refresh or load.
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        // The header and footer are created after threshold is set, because createTextView derives
        // their padding from it.
        headerView = createTextView(context);
        footerView = createTextView(context);
        // This runs inside the base constructor, so a subclass implementation runs before the
        // subclass's own fields are initialised and must not rely on them.
        refreshableView = createRefreshableView(context, attrs);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView createTextView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        int padding = threshold / 6;
        view.setPadding(0, padding, 0, padding);
        view.setVisibility(GONE);
        return view;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    public void setPullLoadEnabled(boolean enabled) {
        pullLoadEnabled = enabled;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        scrollLoadEnabled = enabled;
    }

    protected boolean isScrollLoadEnabled() {
        return scrollLoadEnabled;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        updateFooter();
    }

    public void setLastUpdatedLabel(CharSequence label) {
        lastUpdatedLabel = label;
        if (refreshing) {
            setHeaderText(R.string.lib_refreshing);
        }
    }

    /**
     * Shows the refreshing state and calls onPullDownToRefresh after delayMillis.
     */
    public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
        // If a refresh is already running when the delay ends, startRefreshing returns without
        // calling the listener again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startRefreshing();
            }
        }, delayMillis);
    }

    public void onPullDownRefreshComplete() {
        refreshing = false;
        headerView.setVisibility(GONE);
    }

    public void onPullUpRefreshComplete() {
        loading = false;
        // a finished load opens paging again; the caller closes it on the last page
        hasMoreData = true;
        updateFooter();
    }

    private void startRefreshing() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        // a refresh starts the list again, so more pages may follow
        hasMoreData = true;
        updateFooter();
        headerView.setPadding(0, threshold / 6, 0, threshold / 6);
        setHeaderText(R.string.lib_refreshing);
        headerView.setVisibility(VISIBLE);
        if (refreshListener != null) {
            refreshListener.onPullDownToRefresh(this);
        }
    }

    /**
     * Calls onPullUpToRefresh once, until onPullUpRefreshComplete, while there is more data.
     */
    protected void startLoading() {
        // The refreshing check keeps a load from starting while a refresh is pending.
        if (loading || refreshing || !hasMoreData) {
            return;
        }
        loading = true;
        updateFooter();
        if (refreshListener != null) {
            refreshListener.onPullUpToRefresh(this);
        }
    }

    private void setHeaderText(int stateText) {
        String text = getContext().getString(stateText);
        // With a non-empty label the header gets a second line built from lib_last_updated; a null
        // or empty label leaves a single line.
        if (lastUpdatedLabel != null && lastUpdatedLabel.length() > 0) {
            text += "\n" + getContext().getString(R.string.lib_last_updated, lastUpdatedLabel);
        }
        headerView.setText(text);
    }

    /**
     * Shows the loading text while loading, and the no-more text only when paging is enabled and
     * exhausted; otherwise it hides the footer, and the early return keeps the final VISIBLE from
     * overriding GONE.
     */
    private void updateFooter() {
        if (loading) {
            footerView.setText(R.string.lib_loading);
        } else if (!hasMoreData && (scrollLoadEnabled || pullLoadEnabled)) {
            footerView.setText(R.string.lib_no_more_data);
        } else {
            footerView.setVisibility(GONE);
            return;
        }
        footerView.setVisibility(VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive dy means the finger moved down since ACTION_DOWN.
                float dy = ev.getY() - downY;
                // A pull down is ignored while refreshing, and a pull up also needs
                // pullLoadEnabled; once set, the direction holds for the rest of the gesture.
                if (!refreshing && dy > touchSlop && isReadyForPullDown()) {
                    pullDirection = 1;
                } else if (pullLoadEnabled && dy < -touchSlop && isReadyForPullUp()) {
                    pullDirection = -1;
                }
                break;
        }
        // Returning true hands the remaining events of the gesture to onTouchEvent instead of the
        // child.
        return pullDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pullDirection == 0) {
            return super.onTouchEvent(ev);
        }
        // The drag is halved for resistance, so a 300 px finger move counts as 150 px.
        float distance = (ev.getY() - downY) / 2;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (pullDirection == 1) {
                    // The header grows only past half the threshold: with threshold 180 and
                    // distance 150, the top padding is 150 - 90 = 60.
                    headerView.setPadding(0, (int) Math.max(0, distance - threshold / 2), 0, threshold / 6);
                    setHeaderText(distance > threshold ? R.string.lib_release_to_refresh : R.string.lib_pull_to_refresh);
                    headerView.setVisibility(VISIBLE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullDirection == 1) {
                    // A cancel never triggers, even past the threshold; below the threshold the
                    // header hides unless a refresh is still showing.
                    if (distance > threshold && ev.getAction() == MotionEvent.ACTION_UP) {
                        startRefreshing();
                    } else if (!refreshing) {
                        headerView.setVisibility(GONE);
                    }
                } else if (-distance > threshold && ev.getAction() == MotionEvent.ACTION_UP) {
                    startLoading();
                }
                pullDirection = 0;
                return true;
        }
        return true;
    }
}
