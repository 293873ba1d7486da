/*
 * Grid item contract giving column and row spans, and Parcelable so items can be parceled.
 */
package com.lanleza.asymmetricgridview;

import android.os.Parcelable;

public interface AsymmetricItem extends Parcelable {
    int getColumnSpan();

    int getRowSpan();
}
