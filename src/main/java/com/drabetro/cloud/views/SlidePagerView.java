/*
 * Shows pages of an image with a title strip in a ChildViewPager, sized half as high as wide, and
 * turns to the next page on a Handler timer. Subclasses fill the titles and thumbs through
 * setPages, which refreshes the adapter, resets to the first page and restarts the timer. The
 * adapter reads the two lists whenever it builds a page, so they are changed only inside setPages.
 * startAutoPlay and stopAutoPlay manage a single pending timer runnable.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.utils.ImageLoaderUtils;
import com.suzhou.release.R;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages of an image with its title, turned by a timer; the slide views share it.
 */
public class SlidePagerView extends FrameLayout {
    protected ChildViewPager pager;
    /**
     * Entries at the same index in titles and thumbs form one page. The adapter's count is the
     * size of titles.
     */
    private final List<String> titles = new ArrayList<>();
    private final List<String> thumbs = new ArrayList<>();
    /**
     * Milliseconds between page turns. It stays at 4 seconds until setPages receives a positive
     * value.
     */
    private long interval = 4000;
    /**
     * Bound to the looper of the thread that builds the view, so the page turns run on that
     * thread.
     */
    private final Handler handler = new Handler();
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            // With 0 or 1 pages there is nothing to turn, but the runnable still reposts itself
            // and keeps ticking until stopAutoPlay.
            if (titles.size() > 1) {
                // Wraps from the last page to the first. With 3 pages, page 2 goes to (2 + 1) % 3
                // = 0.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % titles.size());
            }
            handler.postDelayed(this, interval);
        }
    };

    public SlidePagerView(Context context) {
        super(context);
        pager = new ChildViewPager(context);
        pager.setAdapter(new SlideAdapter());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected void setPages(List<String> titles, List<String> thumbs, long interval) {
        this.titles.clear();
        this.titles.addAll(titles);
        this.thumbs.clear();
        this.thumbs.addAll(thumbs);
        // Zero or a negative value keeps the current interval.
        if (interval > 0) {
            this.interval = interval;
        }
        // Because the adapter's getItemPosition returns POSITION_NONE, this rebuilds every page
        // from the new lists.
        pager.getAdapter().notifyDataSetChanged();
        // Goes back to the first page without animating.
        pager.setCurrentItem(0, false);
        // The measured height depends on whether titles is empty, so the view is measured again.
        requestLayout();
        // Restarts the timer, so a full interval passes before the first turn.
        startAutoPlay();
    }

    public void setSingleTouchListener(ChildViewPager.OnChildPagerClickListener listener) {
        pager.setOnChildPagerClickListener(listener);
    }

    public void startAutoPlay() {
        // Removing first keeps at most one turn pending, so repeated calls do not make paging
        // faster.
        handler.removeCallbacks(nextPage);
        handler.postDelayed(nextPage, interval);
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(nextPage);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Half as high as wide, and no height at all without slides.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthMeasureSpec);
        // A 1080 px width gives a 540 px height. With no titles, the height is 0 and the view
        // takes no space.
        int height = titles.isEmpty() ? 0 : width / 2;
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    private class SlideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes notifyDataSetChanged destroy and recreate every page instead of keeping pages
            // whose content may have changed.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout page = new FrameLayout(getContext());
            // The tag is the page index, which CardSlideNewsView uses to find the tapped page.
            page.setTag(position);
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoaderUtils.displayImage(getContext(), thumbs.get(position), image, R.drawable.loading_default_bg_1v1, ImageOptionsUtils.getListOptions(2));
            page.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            TextView title = new TextView(getContext());
            title.setText(titles.get(position));
            title.setTextColor(Color.WHITE);
            title.setBackgroundColor(0x99000000);
            title.setSingleLine(true);
            title.setPadding(16, 8, 16, 8);
            page.addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
