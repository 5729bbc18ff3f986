/*
 * Connects the fragment's view fields to its inflated layout for ButterKnife, and later
 * disconnects them. The constructor looks up each view by id in the given root and assigns it to
 * the matching field, failing at once if an id is absent or has another class; unbind clears the
 * same fields and the stored target.
 */
package com.ixvoro.ixvoro.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dd.CircularProgressButton;
import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.utils.CountryPhoneEditText;

public class EditAppUserAddressesFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; null after unbind, which is how a second unbind is detected.
   */
  private EditAppUserAddressesFragment target;

  @UiThread
  public EditAppUserAddressesFragment_ViewBinding(EditAppUserAddressesFragment target, View source) {
    this.target = target;

    // The quoted text names the field in the exception raised when this view is missing or has
    // another class.
    target.input_first_name = Utils.findRequiredViewAsType(source, R.id.input_first_name, "field 'input_first_name'", EditText.class);
    target.input_last_name = Utils.findRequiredViewAsType(source, R.id.input_last_name, "field 'input_last_name'", EditText.class);
    target.input_mobile = Utils.findRequiredViewAsType(source, R.id.input_mobile, "field 'input_mobile'", CountryPhoneEditText.class);
    target.input_address1 = Utils.findRequiredViewAsType(source, R.id.input_address1, "field 'input_address1'", EditText.class);
    target.input_address2 = Utils.findRequiredViewAsType(source, R.id.input_address2, "field 'input_address2'", EditText.class);
    target.input_landmark = Utils.findRequiredViewAsType(source, R.id.input_landmark, "field 'input_landmark'", EditText.class);
    target.input_city = Utils.findRequiredViewAsType(source, R.id.input_city, "field 'input_city'", EditText.class);
    target.input_postal_code = Utils.findRequiredViewAsType(source, R.id.input_postal_code, "field 'input_postal_code'", EditText.class);
    target.input_state = Utils.findRequiredViewAsType(source, R.id.input_state, "field 'input_state'", EditText.class);
    target.spinner_countries = Utils.findRequiredViewAsType(source, R.id.spinner_countries, "field 'spinner_countries'", Spinner.class);
    target.switch_enabled = Utils.findRequiredViewAsType(source, R.id.switch_enabled, "field 'switch_enabled'", Switch.class);
    target.btn_save = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btn_save'", CircularProgressButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditAppUserAddressesFragment target = this.target;
    // A second call throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the fragment's references to the views of a layout being discarded.
    target.input_first_name = null;
    target.input_last_name = null;
    target.input_mobile = null;
    target.input_address1 = null;
    target.input_address2 = null;
    target.input_landmark = null;
    target.input_city = null;
    target.input_postal_code = null;
    target.input_state = null;
    target.spinner_countries = null;
    target.switch_enabled = null;
    target.btn_save = null;
  }
}
