/*
 * Adapts a list of collection items for a grid by handing each cell's creation and binding to a
 * CollectionsViewAdapter built over the same list reference, so getCount, getItem and the bound
 * cells all read one list.
 */
package com.zendera.app.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendera.app.Model.collection;

import java.util.ArrayList;

/**
 * Shows a category's photos in a GridView; each cell is built and bound by CollectionsViewAdapter.
 */
public class GridViewAdapter extends BaseAdapter {
    private final ArrayList<collection> arrayList;
    private final CollectionsViewAdapter cells;

    public GridViewAdapter(Context context, ArrayList<collection> arrayList) {
        this.arrayList = arrayList;
        this.cells = new CollectionsViewAdapter(context, arrayList);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes whenever items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no cell to recycle, so a holder is created with view
        // type 0; otherwise the holder stored in the recycled view's tag is reused.
        CollectionsViewAdapter.ViewHolder holder = convertView == null
                ? cells.onCreateViewHolder(parent, 0) : (CollectionsViewAdapter.ViewHolder) convertView.getTag();
        // Tagging every returned view is what lets the cast above find a holder when the grid
        // hands this view back later.
        holder.itemView.setTag(holder);
        cells.onBindViewHolder(holder, position);
        return holder.itemView;
    }
}
