/*
 * A full-width popup of eight text items for a news detail. Each item's position in the menu
 * chooses which BottomActionListener callback a click runs. The caller creates it, sets the
 * listener and the collected and praised states, then calls initMenu before showing it. The
 * collect and praise items switch their labels to match those states.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.cloud.listener.BottomActionListener;
import com.suzhou.release.R;

/**
 * The share menu of a news detail: each item runs one action of the bottom bar.
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {
    private BottomActionListener actionListener;
    private LinearLayout menuLayout;
    private TextView collectItem;
    private TextView praiseItem;

    public SharePopupWindow(Context context, int type) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, together with a background drawable, so a touch outside
        // the menu dismisses the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // The order of the items is the order of the cases in onClick.
        menuLayout = new LinearLayout(context);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        // The collect and praise items are kept so their labels can change later. The other items
        // are identified only by their position.
        collectItem = addItem(R.string.views_share_collect);
        addItem(R.string.views_share_copy_link);
        addItem(R.string.views_share_text_size);
        addItem(R.string.views_share_brightness);
        praiseItem = addItem(R.string.views_share_praise);
        addItem(R.string.views_share_comment);
        addItem(R.string.views_share_next_page);
        addItem(R.string.views_share_floor_comments);
    }

    private TextView addItem(int textId) {
        // Takes the context from menuLayout, so menuLayout must exist before the first addItem
        // call.
        TextView item = new TextView(menuLayout.getContext());
        item.setText(textId);
        item.setTextColor(Color.BLACK);
        item.setPadding(40, 24, 40, 24);
        item.setOnClickListener(this);
        menuLayout.addView(item);
        return item;
    }

    /**
     * The menu is the same for every app.
     */
    public void setAppId(int appId) {
    }

    /**
     * Refreshes the collect label from collected.
     */
    public void setNewsDetail(NewsDetailEntity newsDetail, boolean collected) {
        setCollected(collected);
    }

    public void setActionListener(BottomActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void initMenu() {
        // The menu is built in the constructor but only becomes the popup's content here, so this
        // must run before the popup is shown.
        setContentView(menuLayout);
    }

    public void setCollected(boolean collected) {
        collectItem.setText(collected ? R.string.views_share_collected : R.string.views_share_collect);
    }

    public void setPraised(boolean praised) {
        praiseItem.setText(praised ? R.string.views_share_praised : R.string.views_share_praise);
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, so the popup closes even when no listener is set.
        dismiss();
        if (actionListener == null) {
            return;
        }
        // The item's position picks the case. For example, the third item (text size) is index 2
        // and runs onShowTextSize. Inserting or reordering an item shifts every case after it.
        switch (menuLayout.indexOfChild(v)) {
            case 0:
                actionListener.onCollectClick();
                break;
            case 1:
                actionListener.onCopyLink();
                break;
            case 2:
                actionListener.onShowTextSize();
                break;
            case 3:
                actionListener.onShowLightPanel();
                break;
            case 4:
                actionListener.onPraiseClick();
                break;
            case 5:
                actionListener.onCommentClick();
                break;
            case 6:
                actionListener.onNextPage();
                break;
            case 7:
                actionListener.onFloorCommentOpen();
                break;
        }
    }
}
