/*
 * Connects the product form fields to their views and disconnects them again. The constructor
 * finds each id in source, checks its class and stores the view in target's field; unbind nulls
 * those fields and forgets target, so a second call throws.
 */
package com.ixvoro.ixvoro.fragments.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dd.CircularProgressButton;
import com.ixvoro.ixvoro.R;

public class EditProductFragment_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run, which the check in unbind relies on.
   */
  private EditProductFragment target;

  @UiThread
  public EditProductFragment_ViewBinding(EditProductFragment target, View source) {
    this.target = target;

    target.input_name = Utils.findRequiredViewAsType(source, R.id.input_name, "field 'input_name'", EditText.class);
    target.input_code = Utils.findRequiredViewAsType(source, R.id.input_code, "field 'input_code'", EditText.class);
    target.input_pin = Utils.findRequiredViewAsType(source, R.id.input_pin, "field 'input_pin'", EditText.class);
    target.switch_enabled = Utils.findRequiredViewAsType(source, R.id.switch_enabled, "field 'switch_enabled'", Switch.class);
    target.btn_save = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btn_save'", CircularProgressButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditProductFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the same five fields the constructor set; a field added to one list needs adding to
    // the other.
    target.input_name = null;
    target.input_code = null;
    target.input_pin = null;
    target.switch_enabled = null;
    target.btn_save = null;
  }
}
