package com.lanleza.asymmetricgridview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Holder of one grid item; keeps the holder created by the wrapped adapter. */
public class AsymmetricViewHolder<VH extends RecyclerView.ViewHolder> extends RecyclerView.ViewHolder {

    final VH wrappedViewHolder;

    /**
     * The item view is the one of the wrapped holder.
     */
    public AsymmetricViewHolder(VH wrappedViewHolder) {
        super(wrappedViewHolder.itemView);
        this.wrappedViewHolder = wrappedViewHolder;
    }

    /**
     * Here wrappedViewHolder stays null.
     */
    public AsymmetricViewHolder(View view) {
        super(view);
        wrappedViewHolder = null;
    }
}
