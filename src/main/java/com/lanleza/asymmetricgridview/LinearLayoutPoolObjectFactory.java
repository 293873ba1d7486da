/*
 * Pool factory that builds a new LinearLayout on each createObject call, using the Context
 * captured at construction and no attribute set.
 */
package com.lanleza.asymmetricgridview;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutPoolObjectFactory implements PoolObjectFactory<LinearLayout> {

    private final Context context;

    public LinearLayoutPoolObjectFactory(Context context) {
        this.context = context;
    }

    @Override
    public LinearLayout createObject() {
        return new LinearLayout(context, null);
    }
}
