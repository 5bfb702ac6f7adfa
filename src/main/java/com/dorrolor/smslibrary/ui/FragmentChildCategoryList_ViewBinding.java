/*
 * Binds the fragment's RecyclerView and ProgressBar by id when its view is inflated, and clears
 * them again in unbind. findRequiredViewAsType throws if either id is absent from the layout or
 * has another view type.
 */
package com.dorrolor.smslibrary.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrolor.smslibrary.R;

public class FragmentChildCategoryList_ViewBinding implements Unbinder {
    private FragmentChildCategoryList target;

    public FragmentChildCategoryList_ViewBinding(FragmentChildCategoryList target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", RecyclerView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        FragmentChildCategoryList target = this.target;
        // target is nulled on the first call, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mProgressBar = null;
    }
}
