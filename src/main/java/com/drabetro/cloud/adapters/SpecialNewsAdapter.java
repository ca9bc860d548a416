/*
 * Extends the news list adapter to mix header rows into the items: an item counts as a tag row
 * when it has no content id and its title is one of the tag names. Those rows are drawn as a bold
 * TextView on a light background and get no click, the rest use the inherited news row, and the
 * two view types keep recycled views of each kind apart.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.drabetro.cloud.entities.NewItem;
import com.suzhou.release.R;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a special: a tag row for each tag title item, a news row for the others.
 */
public class SpecialNewsAdapter extends NewsListAdapter {
    private List<String> tags;

    public SpecialNewsAdapter(Context context, List<NewItem> list, List<String> tags, ListView listView) {
        super(context, list, listView);
        // The constructor keeps the caller's tag list, while setData stores a copy.
        this.tags = tags;
    }

    public void setData(Context context, List<NewItem> items, List<String> tags, int specialType) {
        this.context = context;
        this.tags = new ArrayList<>(tags);
        // Clears the shared list in place and refills it through addList, which notifies the
        // ListView once.
        getList().clear();
        addList(items);
    }

    private boolean isTag(int position) {
        // Tag title items carry only their title.
        NewItem item = getList().get(position);
        // Example: an item titled "Sports" with a null contentid is a tag row only if "Sports" is
        // in tags; an article with that title still has a content id and stays a news row.
        return item.getContentid() == null && tags.contains(item.getTitle());
    }

    @Override
    public boolean isEnabled(int position) {
        // tag rows are group headers, so the list gives them no click
        return !isTag(position);
    }

    @Override
    public int getViewTypeCount() {
        // Two types so the ListView only hands a recycled tag TextView back to a tag row, and a
        // news row view back to a news row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isTag(position) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isTag(position)) {
            return super.getView(position, convertView, parent);
        }
        // The cast holds because the view type keeps convertView, when given, a TextView made by
        // this branch.
        TextView tagView = (TextView) convertView;
        if (tagView == null) {
            tagView = new TextView(context);
            tagView.setPadding(20, 12, 20, 12);
            tagView.setTypeface(Typeface.DEFAULT_BOLD);
            tagView.setBackgroundColor(context.getResources().getColor(R.color.color_f0f0f0));
            tagView.setTextColor(Color.BLACK);
        }
        tagView.setText(getList().get(position).getTitle());
        return tagView;
    }
}
