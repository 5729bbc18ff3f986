/*
 * Looks up four views in the given root view and stores them in the fragment's fields; unbind
 * nulls the same four fields, so the fragment stops holding the views. unbind may run only once,
 * and a second call throws.
 */
package com.ixvoro.ixvoro.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.ixvoro.R;

/**
 * Assigns and clears the view fields of PanicProfileSettingFragment. findRequiredView throws if an
 * id is missing from the layout.
 */
public class PanicProfileSettingFragment_ViewBinding implements Unbinder {
  private PanicProfileSettingFragment target;

  @UiThread
  public PanicProfileSettingFragment_ViewBinding(PanicProfileSettingFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType also checks the view's class, so a layout whose recyclerView id is
    // not a RecyclerView fails here rather than at first use.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.empty = Utils.findRequiredView(source, R.id.empty, "field 'empty'");
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", SwipeRefreshLayout.class);
    target.btn_set_panic_profile = Utils.findRequiredView(source, R.id.btn_set_panic_profile, "field 'btn_set_panic_profile'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PanicProfileSettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.empty = null;
    target.progress = null;
    target.btn_set_panic_profile = null;
  }
}
