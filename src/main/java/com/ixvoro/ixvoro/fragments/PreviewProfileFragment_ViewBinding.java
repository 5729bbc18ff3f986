/*
 * Finds the fragment's RecyclerView and ProgressBar in the given root view and assigns them to its
 * fields. unbind sets both back to null and clears its own target, so a second call throws.
 */
package com.ixvoro.ixvoro.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.ixvoro.R;

/**
 * Assigns and clears the view fields of PreviewProfileFragment. findRequiredView throws if an id
 * is missing from the layout.
 */
public class PreviewProfileFragment_ViewBinding implements Unbinder {
  private PreviewProfileFragment target;

  @UiThread
  public PreviewProfileFragment_ViewBinding(PreviewProfileFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PreviewProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields is what lets the check above catch a repeated unbind.
    this.target = null;

    target.recyclerView = null;
    target.progress = null;
  }
}
