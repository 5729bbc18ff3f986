/*
 * Binds the annotated fields of EditInsuranceFragment to the views of its inflated layout and
 * later releases them. The constructor resolves each of the twelve ids in the source view,
 * switch_enabled included, and stores each result in the fragment's matching field. unbind nulls
 * the same twelve fields and its own back reference, so it may run only once per binding.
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
import com.ixvoro.ixvoro.utils.CurrencyEditText;
import com.ixvoro.ixvoro.utils.DatePickerEditText;

public class EditInsuranceFragment_ViewBinding implements Unbinder {
  private EditInsuranceFragment target;

  @UiThread
  public EditInsuranceFragment_ViewBinding(EditInsuranceFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the id is missing from the
    // layout or the view has another type.
    target.input_company_name = Utils.findRequiredViewAsType(source, R.id.input_company_name, "field 'input_company_name'", EditText.class);
    target.input_policy_number = Utils.findRequiredViewAsType(source, R.id.input_policy_number, "field 'input_policy_number'", EditText.class);
    target.input_policy_end_date = Utils.findRequiredViewAsType(source, R.id.input_policy_end_date, "field 'input_policy_end_date'", DatePickerEditText.class);
    target.input_phone = Utils.findRequiredViewAsType(source, R.id.input_phone, "field 'input_phone'", CountryPhoneEditText.class);
    target.input_cover_amount = Utils.findRequiredViewAsType(source, R.id.input_cover_amount, "field 'input_cover_amount'", CurrencyEditText.class);
    // The spinner is bound without an adapter; the fragment sets one after binding.
    target.spinner_currencies = Utils.findRequiredViewAsType(source, R.id.spinner_currencies, "field 'spinner_currencies'", Spinner.class);
    target.input_notes = Utils.findRequiredViewAsType(source, R.id.input_notes, "field 'input_notes'", EditText.class);
    target.input_rating = Utils.findRequiredViewAsType(source, R.id.input_rating, "field 'input_rating'", AppCompatRatingBar.class);
    target.input_review = Utils.findRequiredViewAsType(source, R.id.input_review, "field 'input_review'", EditText.class);
    target.switch_enabled = Utils.findRequiredViewAsType(source, R.id.switch_enabled, "field 'switch_enabled'", Switch.class);
    target.switch_visible = Utils.findRequiredViewAsType(source, R.id.switch_visible, "field 'switch_visible'", Switch.class);
    target.btn_save = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btn_save'", CircularProgressButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditInsuranceFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binding keeps no reference to the fragment afterwards.
    this.target = null;

    // Nulling each field lets the old view tree be released while the fragment lives on; a later
    // bind assigns fresh views.
    target.input_company_name = null;
    target.input_policy_number = null;
    target.input_policy_end_date = null;
    target.input_phone = null;
    target.input_cover_amount = null;
    target.spinner_currencies = null;
    target.input_notes = null;
    target.input_rating = null;
    target.input_review = null;
    target.switch_enabled = null;
    target.switch_visible = null;
    target.btn_save = null;
  }
}
