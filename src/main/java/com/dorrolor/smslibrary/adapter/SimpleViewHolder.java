/*
 * Wraps a view as a ViewHolder with no fields, so binders cast itemView directly.
 */
package com.dorrolor.smslibrary.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SimpleViewHolder<V extends View> extends RecyclerView.ViewHolder {
    public SimpleViewHolder(V itemView) {
        super(itemView);
    }
}
