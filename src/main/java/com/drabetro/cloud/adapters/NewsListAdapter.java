/*
 * Binds a list of news items to rows inflated from one layout, showing each title, grey when the
 * item is marked read, and a thumbnail only when the item has one. The adapter works on the
 * caller's list directly: clearList and addList change it and notify the ListView, while
 * clearItems and appendItems only forward to them.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.utils.ImageLoaderUtils;
import com.suzhou.release.R;
import java.util.List;

/**
 * News rows: the title, grey once read, and the thumb when the item has one.
 */
public class NewsListAdapter extends BaseAdapter {
    protected Context context;
    private List<NewItem> list;

    public NewsListAdapter(Context context, List<NewItem> list, ListView listView) {
        this(context, list, 0, listView);
    }

    public NewsListAdapter(Context context, List<NewItem> list, int listId, ListView listView) {
        this.context = context;
        // Kept without copying, so changes the caller makes to this list appear after the next
        // notify.
        this.list = list;
    }

    public List<NewItem> getList() {
        return list;
    }

    public void clearList() {
        // Clears the caller's own list, not a copy.
        list.clear();
        notifyDataSetChanged();
    }

    public void addList(List<NewItem> items) {
        list.addAll(items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        clearList();
    }

    public void appendItems(List<NewItem> items) {
        addList(items);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows come back with the last item's state, so each branch below sets both the
        // title color and the thumb visibility.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.views_news_item, parent, false);
        }
        NewItem item = list.get(position);
        TextView title = convertView.findViewById(R.id.news_item_title);
        title.setText(item.getTitle());
        // Only isReaded 1 counts as read; any other value keeps the title black.
        title.setTextColor(item.getIsReaded() == 1 ? context.getResources().getColor(R.color.color_999999) : Color.BLACK);
        ImageView thumb = (ImageView) convertView.findViewById(R.id.news_item_thumb);
        // An empty or null thumb hides the image view so a recycled row does not show an earlier
        // item's picture.
        if (!StringUtils.isEmpty(item.getThumb())) {
            thumb.setVisibility(View.VISIBLE);
            ImageLoaderUtils.displayImage(context, item.getThumb(), thumb, R.drawable.loading_default_bg_1v1, ImageOptionsUtils.getListOptions(1));
        } else {
            thumb.setVisibility(View.GONE);
        }
        return convertView;
    }
}
