/*
 * Shows each tag name as a centered, single-line black cell of fixed height in a grid. setList
 * replaces the names with a copy of the new list and refreshes the grid.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import com.suzhou.release.R;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells of tag names.
 */
public class SpecialTagAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;

    /**
     * Keeps the caller's list by reference, unlike setList.
     */
    public SpecialTagAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<String> list) {
        // Copied, since the caller may pass a subList view of a list it changes later.
        this.list = new ArrayList<>(list);
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(context);
            // The cell's parent is an AbsListView, so it needs that class's LayoutParams; the
            // height comes from a dimension resource.
            cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    (int) context.getResources().getDimension(R.dimen.DIMEN_73PX)));
            cell.setGravity(Gravity.CENTER);
            // Keeps long names on one line within the fixed cell height.
            cell.setSingleLine(true);
            cell.setTextColor(Color.BLACK);
        }
        cell.setText(list.get(position));
        return cell;
    }
}
