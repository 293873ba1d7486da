/*
 * Groups the wrapped adapter's items into rows and builds each row as a horizontal LinearLayout of
 * item views. recalculateItemsPerRow rebuilds itemsPerRow from the list view's current column
 * count and then notifies the adapter, so getRowCount and getRowView only reflect new data or a
 * new width after it has run. When getRowView gets a recycled row, it first returns that row's
 * holders to a pool keyed by view type, then fills the row from the pool or from new holders. A
 * ViewState tag on each item view lets the click handlers report the item's index to the list
 * view.
 */
package com.lanleza.asymmetricgridview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Splits the items of an AGVBaseAdapter into rows and builds the row views:
 * a horizontal LinearLayout holding the item views, each as wide as its column span
 * (and as high as its row span). Item views are reused by view type.
 */
public class AdapterImpl<T extends RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Supplies items, view types and holders, and is notified after each regrouping.
     */
    private final AGVBaseAdapter<T> agvAdapter;
    /**
     * Gives the column count, column width, spacing and divider height, and receives the item
     * click events.
     */
    private final AsymmetricView listView;
    private final PoolObjectFactory<LinearLayout> rowFactory;
    /**
     * One inner list per row, in item index order; cleared and refilled as a whole by
     * recalculateItemsPerRow.
     */
    private final List<List<AsymmetricGridViewAdapter.RowItem>> itemsPerRow = new ArrayList<List<AsymmetricGridViewAdapter.RowItem>>();
    /**
     * Holders taken off recycled rows, keyed by view type; takeUnusedHolder removes them from the
     * end of each list.
     */
    private final Map<Integer, List<AsymmetricViewHolder<T>>> unusedHolders = new HashMap<Integer, List<AsymmetricViewHolder<T>>>();

    AdapterImpl(Context context, AGVBaseAdapter<T> agvAdapter, AsymmetricView listView) {
        this.agvAdapter = agvAdapter;
        this.listView = listView;
        this.rowFactory = new LinearLayoutPoolObjectFactory(context);
    }

    /** Tag of every item view. */
    public static class ViewState {
        public final int viewType;
        public final AsymmetricGridViewAdapter.RowItem rowItem;
        /**
         * Kept so that recycleItemViews can put the holder back in the pool when the row is
         * reused.
         */
        public final AsymmetricViewHolder<?> holder;

        ViewState(int viewType, AsymmetricGridViewAdapter.RowItem rowItem, AsymmetricViewHolder<?> holder) {
            this.viewType = viewType;
            this.rowItem = rowItem;
            this.holder = holder;
        }
    }

    /**
     * Fills rows greedily. With 3 columns and spans 2,2,1,5: item 0 uses 2; item 1 (2+2>3) starts
     * a new row; item 2 fits (2+1=3); item 3 (span clamped to 3) starts another row, giving rows
     * [0], [1,2], [3].
     */
    void recalculateItemsPerRow() {
        itemsPerRow.clear();
        int columns = listView.getNumColumns();
        // With zero columns (the grid not yet measured) no rows are built, so getRowCount is 0,
        // but the notification below is still sent.
        if (columns > 0) {
            List<AsymmetricGridViewAdapter.RowItem> row = new ArrayList<AsymmetricGridViewAdapter.RowItem>();
            int used = 0;
            for (int i = 0; i < agvAdapter.getActualItemCount(); i++) {
                AsymmetricGridViewAdapter.RowItem item = new AsymmetricGridViewAdapter.RowItem(i, agvAdapter.getItem(i));
                // Clamping means an item's span never exceeds the columns, so at used == 0 it
                // always fits and no empty row is pushed.
                int span = Math.min(item.getColumnSpan(), columns);
                if (used + span > columns) {
                    itemsPerRow.add(row);
                    row = new ArrayList<AsymmetricGridViewAdapter.RowItem>();
                    used = 0;
                }
                row.add(item);
                used += span;
            }
            // Avoids adding an empty final row when there are no items.
            if (!row.isEmpty())
                itemsPerRow.add(row);
        }
        agvAdapter.notifyDataSetChanged();
    }

    int getRowCount() {
        return itemsPerRow.size();
    }

    View getRowView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
            // Pools the old holders and detaches their views first, so those views have no parent
            // when they are added again below.
            recycleItemViews(row);
        } else {
            row = rowFactory.createObject();
            row.setOrientation(LinearLayout.HORIZONTAL);
            // AbsListView params are used because the row is a direct child of the ListView.
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }

        int columns = listView.getNumColumns();
        int columnWidth = listView.getColumnWidth();
        int spacing = listView.getRequestedHorizontalSpacing();
        List<AsymmetricGridViewAdapter.RowItem> items = itemsPerRow.get(position);
        for (int i = 0; i < items.size(); i++) {
            AsymmetricGridViewAdapter.RowItem item = items.get(i);
            int viewType = agvAdapter.getItemViewType(item.getIndex());
            AsymmetricViewHolder<T> holder = takeUnusedHolder(viewType);
            if (holder == null)
                holder = agvAdapter.onCreateAsymmetricViewHolder(viewType, row, item.getIndex());
            // Runs for reused and newly created holders alike, so every item view shows its
            // current item.
            agvAdapter.onBindAsymmetricViewHolder(holder, row, item.getIndex());

            int columnSpan = Math.min(item.getColumnSpan(), columns);
            int rowSpan = item.getRowSpan();
            // Width covers the spanned columns plus the gaps between them; height treats
            // columnWidth as one row's height. With columnWidth 100, spacing 10, divider 10 and
            // spans 2x2, the cell is 210 by 210.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    columnSpan * columnWidth + (columnSpan - 1) * spacing,
                    rowSpan * columnWidth + (rowSpan - 1) * listView.getDividerHeight());
            // Only items after the first get a left gap, so a full row is columns*columnWidth +
            // (columns-1)*spacing wide.
            if (i > 0)
                lp.leftMargin = spacing;

            View v = holder.itemView;
            // Read back by recycleItemViews and by both click handlers.
            v.setTag(new ViewState(viewType, item, holder));
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            row.addView(v, lp);
        }
        return row;
    }

    @SuppressWarnings("unchecked")
    private void recycleItemViews(LinearLayout row) {
        for (int i = 0; i < row.getChildCount(); i++) {
            Object tag = row.getChildAt(i).getTag();
            if (tag instanceof ViewState) {
                ViewState state = (ViewState) tag;
                List<AsymmetricViewHolder<T>> holders = unusedHolders.get(state.viewType);
                if (holders == null) {
                    holders = new ArrayList<AsymmetricViewHolder<T>>();
                    unusedHolders.put(state.viewType, holders);
                }
                holders.add((AsymmetricViewHolder<T>) state.holder);
            }
        }
        // Views are removed only after the loop, so the child indices stay valid while the loop
        // walks them.
        row.removeAllViews();
    }

    private AsymmetricViewHolder<T> takeUnusedHolder(int viewType) {
        List<AsymmetricViewHolder<T>> holders = unusedHolders.get(viewType);
        return holders == null || holders.isEmpty() ? null : holders.remove(holders.size() - 1);
    }

    @Override
    public void onClick(View v) {
        // The cast relies on getRowView, which is the only place these listeners are attached,
        // having set a ViewState tag.
        ViewState state = (ViewState) v.getTag();
        listView.fireOnItemClick(state.rowItem.getIndex(), v);
    }

    @Override
    public boolean onLongClick(View v) {
        ViewState state = (ViewState) v.getTag();
        return listView.fireOnItemLongClick(state.rowItem.getIndex(), v);
    }
}
