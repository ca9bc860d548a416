/*
 * Shows news slides as cards, with the neighbouring pages visible at the sides, and reports a tap
 * on the current card together with that card's page view.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.view.View;
import com.drabetro.cloud.entities.SlideNewsEntity;

/**
 * The slides shown as cards: the next and previous pages show at the sides.
 */
public class CardSlideNewsView extends SlideNewsView {

    public CardSlideNewsView(Context context) {
        super(context);
        // A twelfth of the screen width. On a 1080 px screen this is 90, which gives 90 px of side
        // padding, 22 px of top and bottom padding and a 22 px gap between pages, because the
        // division is integer.
        int margin = getResources().getDisplayMetrics().widthPixels / 12;
        pager.setPadding(margin, margin / 4, margin, margin / 4);
        // Without this, the padding would clip the neighbouring pages instead of letting them
        // show.
        pager.setClipToPadding(false);
        pager.setPageMargin(margin / 4);
    }

    public void setSlideData(SlideNewsEntity entity) {
        setSlideData(null, entity);
    }

    public void setOnCardSlideNewsViewItemClickListener(final OnCardItemClickListener listener) {
        setSingleTouchListener(new ChildViewPager.OnChildPagerClickListener() {
            @Override
            public void onChildPagerClick(int position) {
                // Finds the page by the Integer tag that SlidePagerView's adapter puts on each
                // page, which is its position.
                listener.onCardItemClick(pager.findViewWithTag(position), position);
            }
        });
    }

    public interface OnCardItemClickListener {
        void onCardItemClick(View view, int position);
    }
}
