/*
 * Assigns six view fields of ViewProfileFragment from the given root view: the list, two buttons
 * kept as plain Views, a LinearLayout for icons, a FrameLayout header and a view for small
 * devices. unbind nulls all six fields and rejects a second call.
 */
package com.ixvoro.ixvoro.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.ixvoro.R;

/**
 * Assigns and clears the view fields of ViewProfileFragment. findRequiredView throws if an id is
 * missing from the layout.
 */
public class ViewProfileFragment_ViewBinding implements Unbinder {
  private ViewProfileFragment target;

  @UiThread
  public ViewProfileFragment_ViewBinding(ViewProfileFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // findRequiredView returns the view without a cast, so btn_wallpaper, btn_preview and
    // layout_for_small_devices accept any view type; only the three fields bound with
    // findRequiredViewAsType are checked against a class.
    target.btn_wallpaper = Utils.findRequiredView(source, R.id.btn_wallpaper, "field 'btn_wallpaper'");
    target.btn_preview = Utils.findRequiredView(source, R.id.btn_preview, "field 'btn_preview'");
    target.icons_container = Utils.findRequiredViewAsType(source, R.id.icons_container, "field 'icons_container'", LinearLayout.class);
    target.header_container = Utils.findRequiredViewAsType(source, R.id.header_container, "field 'header_container'", FrameLayout.class);
    target.layout_for_small_devices = Utils.findRequiredView(source, R.id.layout_for_small_devices, "field 'layout_for_small_devices'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.btn_wallpaper = null;
    target.btn_preview = null;
    target.icons_container = null;
    target.header_container = null;
    target.layout_for_small_devices = null;
  }
}
