/*
 * Assigns each bound field of the settings fragment from its inflated layout, found by id and
 * checked for class, and unbind sets them and the stored target back to null.
 */
package com.ixvoro.ixvoro.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dd.CircularProgressButton;
import com.ixvoro.ixvoro.R;

public class EditGeneralSettingsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; unbind uses null to detect a second call.
   */
  private EditGeneralSettingsFragment target;

  @UiThread
  public EditGeneralSettingsFragment_ViewBinding(EditGeneralSettingsFragment target, View source) {
    this.target = target;

    target.input_first_name = Utils.findRequiredViewAsType(source, R.id.input_first_name, "field 'input_first_name'", EditText.class);
    target.input_last_name = Utils.findRequiredViewAsType(source, R.id.input_last_name, "field 'input_last_name'", EditText.class);
    // The password fields are bound like the rest; a missing one fails the whole bind.
    target.input_current_password = Utils.findRequiredViewAsType(source, R.id.input_current_password, "field 'input_current_password'", EditText.class);
    target.input_new_password = Utils.findRequiredViewAsType(source, R.id.input_new_password, "field 'input_new_password'", EditText.class);
    target.input_confirm_new_password = Utils.findRequiredViewAsType(source, R.id.input_confirm_new_password, "field 'input_confirm_new_password'", EditText.class);
    target.input_email = Utils.findRequiredViewAsType(source, R.id.input_email, "field 'input_email'", EditText.class);
    target.btn_save = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btn_save'", CircularProgressButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditGeneralSettingsFragment target = this.target;
    // Calling unbind twice throws instead of being ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields releases the fragment's hold on the old view hierarchy.
    target.input_first_name = null;
    target.input_last_name = null;
    target.input_current_password = null;
    target.input_new_password = null;
    target.input_confirm_new_password = null;
    target.input_email = null;
    target.btn_save = null;
  }
}
