/*
 * Package-private contract for the host grid view: layout measurements, column count, debug and
 * reordering flags, and click and long-click dispatch by position.
 */
package com.lanleza.asymmetricgridview;

import android.view.View;

interface AsymmetricView {

    boolean isDebugging();

    int getColumnWidth();

    int getRequestedHorizontalSpacing();

    int getDividerHeight();

    int getNumColumns();

    void fireOnItemClick(int position, View view);

    boolean fireOnItemLongClick(int position, View view);

    boolean isAllowReordering();
}
