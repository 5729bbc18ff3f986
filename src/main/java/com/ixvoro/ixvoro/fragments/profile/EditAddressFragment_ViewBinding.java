/*
 * Binds the views of EditAddressFragment's layout to its annotated fields and clears them again.
 * The constructor looks up each id in the given view and casts it to the field's type, and unbind
 * sets every field back to null. Each binding can be unbound once.
 */
package com.ixvoro.ixvoro.fragments.profile;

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

public class EditAddressFragment_ViewBinding implements Unbinder {
  private EditAddressFragment target;

  @UiThread
  public EditAddressFragment_ViewBinding(EditAddressFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is missing from the view or has
    // another type, so a layout that drops one of these ids fails at bind time.
    target.input_address1 = Utils.findRequiredViewAsType(source, R.id.input_address1, "field 'input_address1'", EditText.class);
    target.input_address2 = Utils.findRequiredViewAsType(source, R.id.input_address2, "field 'input_address2'", EditText.class);
    target.input_landmark = Utils.findRequiredViewAsType(source, R.id.input_landmark, "field 'input_landmark'", EditText.class);
    target.input_suburb = Utils.findRequiredViewAsType(source, R.id.input_suburb, "field 'input_suburb'", EditText.class);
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
    EditAddressFragment target = this.target;
    // A second unbind throws, because the first one dropped the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment holds no references to the bound views.
    target.input_address1 = null;
    target.input_address2 = null;
    target.input_landmark = null;
    target.input_suburb = null;
    target.input_city = null;
    target.input_postal_code = null;
    target.input_state = null;
    target.spinner_countries = null;
    target.switch_enabled = null;
    target.btn_save = null;
  }
}
