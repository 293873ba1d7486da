/*
 * Base RecyclerView adapter whose subclasses must also expose the AsymmetricItem at each position
 * through getItem.
 */
package com.lanleza.asymmetricgridview;

import android.support.v7.widget.RecyclerView;

public abstract class AGVRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public abstract AsymmetricItem getItem(int position);
}
