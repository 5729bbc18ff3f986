/*
 * Binds the fifteen views of the doctor edit form to the matching fields of EditDoctorFragment,
 * and sets those fields back to null when unbind is called.
 */
package com.ixvoro.ixvoro.fragments.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dd.CircularProgressButton;
import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.utils.CountryPhoneEditText;

public class EditDoctorFragment_ViewBinding implements Unbinder {
  /**
   * This is the fragment whose fields are bound. unbind sets it to null, and that null is what
   * marks the binding as already cleared.
   */
  private EditDoctorFragment target;

  /**
   * Each view is looked up by id inside source. ButterKnife's findRequiredViewAsType throws an
   * exception naming the field if the view is missing or has another type, so the inflated layout
   * must contain every one of these views with the listed class.
   */
  @UiThread
  public EditDoctorFragment_ViewBinding(EditDoctorFragment target, View source) {
    this.target = target;

    target.input_name = Utils.findRequiredViewAsType(source, R.id.input_name, "field 'input_name'", EditText.class);
    target.input_clinicName = Utils.findRequiredViewAsType(source, R.id.input_clinicName, "field 'input_clinicName'", EditText.class);
    target.input_designation = Utils.findRequiredViewAsType(source, R.id.input_designation, "field 'input_designation'", EditText.class);
    target.input_phone = Utils.findRequiredViewAsType(source, R.id.input_phone, "field 'input_phone'", CountryPhoneEditText.class);
    target.input_street = Utils.findRequiredViewAsType(source, R.id.input_street, "field 'input_street'", EditText.class);
    target.input_suburb = Utils.findRequiredViewAsType(source, R.id.input_suburb, "field 'input_suburb'", EditText.class);
    target.input_city = Utils.findRequiredViewAsType(source, R.id.input_city, "field 'input_city'", EditText.class);
    target.input_state = Utils.findRequiredViewAsType(source, R.id.input_state, "field 'input_state'", EditText.class);
    target.input_postal_code = Utils.findRequiredViewAsType(source, R.id.input_postal_code, "field 'input_postal_code'", EditText.class);
    target.spinner_countries = Utils.findRequiredViewAsType(source, R.id.spinner_countries, "field 'spinner_countries'", Spinner.class);
    target.input_rating = Utils.findRequiredViewAsType(source, R.id.input_rating, "field 'input_rating'", AppCompatRatingBar.class);
    target.input_review = Utils.findRequiredViewAsType(source, R.id.input_review, "field 'input_review'", EditText.class);
    target.switch_enabled = Utils.findRequiredViewAsType(source, R.id.switch_enabled, "field 'switch_enabled'", Switch.class);
    target.switch_visible = Utils.findRequiredViewAsType(source, R.id.switch_visible, "field 'switch_visible'", Switch.class);
    target.btn_save = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btn_save'", CircularProgressButton.class);
  }

  /**
   * Must run at most once. target is read and nulled before the fields are touched, so a second
   * call finds null and throws IllegalStateException. Nulling each field drops the fragment's
   * references to the old views.
   */
  @Override
  @CallSuper
  public void unbind() {
    EditDoctorFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.input_name = null;
    target.input_clinicName = null;
    target.input_designation = null;
    target.input_phone = null;
    target.input_street = null;
    target.input_suburb = null;
    target.input_city = null;
    target.input_state = null;
    target.input_postal_code = null;
    target.spinner_countries = null;
    target.input_rating = null;
    target.input_review = null;
    target.switch_enabled = null;
    target.switch_visible = null;
    target.btn_save = null;
  }
}
