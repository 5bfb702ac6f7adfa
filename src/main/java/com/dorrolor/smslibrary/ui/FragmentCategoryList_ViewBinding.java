/*
 * Fills FragmentCategoryList's list and progress fields from a source view by id, and clears them
 * again on unbind; findRequiredViewAsType fails when a view is missing or of another type.
 */
package com.dorrolor.smslibrary.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrolor.smslibrary.R;

public class FragmentCategoryList_ViewBinding implements Unbinder {
  private FragmentCategoryList target;

  public FragmentCategoryList_ViewBinding(FragmentCategoryList target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    FragmentCategoryList target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mProgressBar = null;
  }
}
