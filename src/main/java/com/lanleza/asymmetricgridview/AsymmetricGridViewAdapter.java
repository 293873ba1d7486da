/*
 * Presents rows to the ListView, while the wrapped ListAdapter supplies item data, view types and
 * item views, and AdapterImpl does the grouping into rows. An observer on the wrapped adapter
 * regroups on every change or invalidation, and each regrouping notifies this adapter's own
 * observers in turn. Creating and binding an item view both go through the wrapped adapter's
 * getView.
 */
package com.lanleza.asymmetricgridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Adapter of an AsymmetricGridView: its rows are built from the items of the wrapped
 * ListAdapter (whose items are AsymmetricItems), as many per row as their column spans allow.
 */
public class AsymmetricGridViewAdapter extends BaseAdapter
        implements AGVBaseAdapter<AsymmetricGridViewAdapter.GridViewHolder> {

    private final ListAdapter wrappedAdapter;
    private final AdapterImpl<GridViewHolder> adapterImpl;

    public AsymmetricGridViewAdapter(Context context, AsymmetricGridView listView, ListAdapter adapter) {
        this.wrappedAdapter = adapter;
        // Created before the observer is registered and before the first regrouping, both of which
        // use it.
        this.adapterImpl = new AdapterImpl<GridViewHolder>(context, this, listView);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                recalculateItemsPerRow();
            }

            @Override
            public void onInvalidated() {
                recalculateItemsPerRow();
            }
        });
        // Regroups at once; if the grid has not been measured yet it has 0 columns, so rows appear
        // only after determineColumns regroups.
        recalculateItemsPerRow();
    }

    public void recalculateItemsPerRow() {
        adapterImpl.recalculateItemsPerRow();
    }

    // rows

    @Override
    public int getCount() {
        return adapterImpl.getRowCount();
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids change when items are regrouped.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return adapterImpl.getRowView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return wrappedAdapter.getViewTypeCount();
    }

    // items of the wrapped adapter

    @Override
    public AsymmetricItem getItem(int position) {
        // The cast fails unless every item of the wrapped adapter is an AsymmetricItem.
        return (AsymmetricItem) wrappedAdapter.getItem(position);
    }

    @Override
    public int getActualItemCount() {
        return wrappedAdapter.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrappedAdapter.getItemViewType(position);
    }

    @Override
    public AsymmetricViewHolder<GridViewHolder> onCreateAsymmetricViewHolder(int viewType, ViewGroup parent, int position) {
        // Passing a null convertView makes the wrapped adapter create a new view, which is wrapped
        // in a GridViewHolder and then an AsymmetricViewHolder.
        return new AsymmetricViewHolder<GridViewHolder>(new GridViewHolder(wrappedAdapter.getView(position, null, parent)));
    }

    @Override
    public void onBindAsymmetricViewHolder(AsymmetricViewHolder<GridViewHolder> holder, ViewGroup parent, int position) {
        // The existing view is passed as convertView and the return value is ignored, so the
        // wrapped adapter must fill in that view rather than return another one.
        wrappedAdapter.getView(position, holder.itemView, parent);
    }

    static class GridViewHolder extends RecyclerView.ViewHolder {
        GridViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** An item of the wrapped adapter placed in a row. */
    public static class RowItem {
        private final int index;
        private final AsymmetricItem item;

        RowItem(int index, AsymmetricItem item) {
            this.index = index;
            this.item = item;
        }

        public AsymmetricItem getItem() {
            return item;
        }

        public int getIndex() {
            return index;
        }

        public int getColumnSpan() {
            // Spans below 1 become 1 (a span of 0 still takes one cell), so every item takes at
            // least one cell.
            return Math.max(1, item.getColumnSpan());
        }

        public int getRowSpan() {
            return Math.max(1, item.getRowSpan());
        }
    }
}
