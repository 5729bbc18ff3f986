/*
 * Fills nine view fields of QRProfileFragment from the given root view: the picture, the text
 * views for name, mobile, blood group, gender, birthday, height and weight, and a ProgressBar.
 * unbind nulls the same nine fields. Each field's id and type are checked when the binding is
 * made, so a layout change that drops or retypes one of these views fails at bind time.
 */
package com.ixvoro.ixvoro.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.ixvoro.R;

/**
 * Assigns and clears the view fields of QRProfileFragment. findRequiredView throws if an id is
 * missing from the layout.
 */
public class QRProfileFragment_ViewBinding implements Unbinder {
  private QRProfileFragment target;

  @UiThread
  public QRProfileFragment_ViewBinding(QRProfileFragment target, View source) {
    this.target = target;

    // dp must be an ImageView and the details must be TextViews; the quoted field name is what an
    // error about a missing or mistyped view reports.
    target.dp = Utils.findRequiredViewAsType(source, R.id.dp, "field 'dp'", ImageView.class);
    target.full_name = Utils.findRequiredViewAsType(source, R.id.full_name, "field 'full_name'", TextView.class);
    target.mobile = Utils.findRequiredViewAsType(source, R.id.mobile, "field 'mobile'", TextView.class);
    target.blood_group = Utils.findRequiredViewAsType(source, R.id.blood_group, "field 'blood_group'", TextView.class);
    target.gender = Utils.findRequiredViewAsType(source, R.id.gender, "field 'gender'", TextView.class);
    target.birthday = Utils.findRequiredViewAsType(source, R.id.birthday, "field 'birthday'", TextView.class);
    target.height = Utils.findRequiredViewAsType(source, R.id.height, "field 'height'", TextView.class);
    target.weight = Utils.findRequiredViewAsType(source, R.id.weight, "field 'weight'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QRProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Once target is null, the check above turns any later unbind into an IllegalStateException.
    this.target = null;

    target.dp = null;
    target.full_name = null;
    target.mobile = null;
    target.blood_group = null;
    target.gender = null;
    target.birthday = null;
    target.height = null;
    target.weight = null;
    target.progress = null;
  }
}
