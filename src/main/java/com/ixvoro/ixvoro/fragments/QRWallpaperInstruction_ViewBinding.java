/*
 * Wires the btn_open and btn_dismiss fields of a QRWallpaperInstruction to views in its inflated
 * layout and clears them again on unbind; ButterKnife.bind in that dialog's onCreateView creates
 * this object.
 */
package com.ixvoro.ixvoro.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.ixvoro.R;

public class QRWallpaperInstruction_ViewBinding implements Unbinder {
  private QRWallpaperInstruction target;

  @UiThread
  public QRWallpaperInstruction_ViewBinding(QRWallpaperInstruction target, View source) {
    this.target = target;

    target.btn_open = Utils.findRequiredView(source, R.id.btn_open, "field 'btn_open'");
    target.btn_dismiss = Utils.findRequiredView(source, R.id.btn_dismiss, "field 'btn_dismiss'");
  }

  @Override
  @CallSuper
  public void unbind() {
    QRWallpaperInstruction target = this.target;
    // Unbinding twice throws, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_open = null;
    target.btn_dismiss = null;
  }
}
