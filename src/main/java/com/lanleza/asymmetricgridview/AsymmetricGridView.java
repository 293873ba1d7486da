/*
 * ListView that recomputes its column count and column width on each measure from the width its
 * parent gives, and has the adapter regroup the items into rows when either value changes. Item
 * click listeners are stored here and not passed to ListView; AdapterImpl calls fireOnItemClick
 * with the item's index. Long clicks use ListView's own long-click listener. Dividers and selector
 * are transparent, and the divider height follows the horizontal spacing.
 */
package com.lanleza.asymmetricgridview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows are filled with items of different column spans.
 * The number of columns follows from the width, the requested column width and the spacing.
 * Inside a ScrollView (unbounded height) it takes the full height of its rows.
 */
public class AsymmetricGridView extends ListView implements AsymmetricView {

    private int requestedColumnWidth;
    private int requestedHorizontalSpacing;
    private int numColumns = 0;
    private int columnWidth = 0;
    private AsymmetricGridViewAdapter gridAdapter;
    private OnItemClickListener onItemClickListener;

    public AsymmetricGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Transparent divider and selector, with height 0 until spacing is set, so no row gap is
        // drawn by default.
        setDivider(new ColorDrawable(Color.TRANSPARENT));
        setDividerHeight(0);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setRequestedColumnWidth(int width) {
        requestedColumnWidth = width;
        // The new layout pass runs onMeasure, which recomputes the columns.
        requestLayout();
    }

    public void setRequestedHorizontalSpacing(int spacing) {
        requestedHorizontalSpacing = spacing;
        // rows are spaced like the columns
        setDividerHeight(spacing);
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any other adapter leaves gridAdapter null, so a column change then triggers no
        // regrouping.
        gridAdapter = adapter instanceof AsymmetricGridViewAdapter ? (AsymmetricGridViewAdapter) adapter : null;
        super.setAdapter(adapter);
    }

    /** Item clicks are reported with the clicked item view and the item's index in the wrapped adapter. */
    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Not handed to super, so ListView's own row-click dispatch never reaches it; only
        // fireOnItemClick calls it.
        onItemClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width gives no usable size, so the columns from the previous measure are
        // kept.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED)
            determineColumns(MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Adding one spacing to the width allows n columns to have n-1 gaps. With a width of 1000, a
     * requested width of 200 and spacing of 20: (1020)/(220) = 4 columns, each (1000-60)/4 = 235
     * wide.
     */
    private void determineColumns(int availableSpace) {
        int columns = 1;
        // With no requested width (0 or less), a single column takes the whole width.
        if (requestedColumnWidth > 0)
            columns = Math.max(1, (availableSpace + requestedHorizontalSpacing)
                    / (requestedColumnWidth + requestedHorizontalSpacing));
        // The max keeps the width from going below 0 when the padding or the gaps exceed the
        // space.
        int width = Math.max(0, (availableSpace - (columns - 1) * requestedHorizontalSpacing) / columns);
        // Regroups only on a change, so a measure pass that gives the same values does not notify
        // the adapter again.
        if (columns != numColumns || width != columnWidth) {
            numColumns = columns;
            columnWidth = width;
            if (gridAdapter != null)
                gridAdapter.recalculateItemsPerRow();
        }
    }

    @Override
    public boolean isDebugging() {
        return false;
    }

    @Override
    public int getColumnWidth() {
        return columnWidth;
    }

    @Override
    public int getRequestedHorizontalSpacing() {
        return requestedHorizontalSpacing;
    }

    @Override
    public int getNumColumns() {
        return numColumns;
    }

    @Override
    public void fireOnItemClick(int position, View view) {
        if (onItemClickListener != null)
            onItemClickListener.onItemClick(this, view, position, view.getId());
    }

    @Override
    public boolean fireOnItemLongClick(int position, View view) {
        OnItemLongClickListener listener = getOnItemLongClickListener();
        // Uses the listener set through ListView's setOnItemLongClickListener, which is not
        // overridden here.
        return listener != null && listener.onItemLongClick(this, view, position, view.getId());
    }

    @Override
    public boolean isAllowReordering() {
        return false;
    }
}
