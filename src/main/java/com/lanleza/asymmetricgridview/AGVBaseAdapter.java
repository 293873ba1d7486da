/*
 * Package-private contract for an adapter that supplies span-aware items and creates and binds
 * holders wrapped in AsymmetricViewHolder, each for a given view type, parent and position.
 */
package com.lanleza.asymmetricgridview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

interface AGVBaseAdapter<T extends RecyclerView.ViewHolder> {

    AsymmetricItem getItem(int position);

    int getActualItemCount();

    int getItemViewType(int position);

    AsymmetricViewHolder<T> onCreateAsymmetricViewHolder(int viewType, ViewGroup parent, int position);

    void onBindAsymmetricViewHolder(AsymmetricViewHolder<T> holder, ViewGroup parent, int position);

    void notifyDataSetChanged();

}
