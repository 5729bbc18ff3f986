/*
 * Connects the medication form fields to their views and disconnects them again. The constructor
 * looks up each id in source, checks its type and stores the view in the matching field of target;
 * unbind sets those fields back to null and forgets target, so it may run only once per binding.
 */
package com.ixvoro.ixvoro.fragments.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dd.CircularProgressButton;
import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.utils.DatePickerEditText;

public class EditMedicationFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields were set; null once unbind has run.
   */
  private EditMedicationFragment target;

  @UiThread
  public EditMedicationFragment_ViewBinding(EditMedicationFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception quoting the given field text if source lacks the id or
    // the view is of another type.
    target.input_medicine_name = Utils.findRequiredViewAsType(source, R.id.input_medicine_name, "field 'input_medicine_name'", EditText.class);
    target.input_medicine_from_date = Utils.findRequiredViewAsType(source, R.id.input_medicine_from_date, "field 'input_medicine_from_date'", DatePickerEditText.class);
    target.input_dosage = Utils.findRequiredViewAsType(source, R.id.input_dosage, "field 'input_dosage'", EditText.class);
    target.input_frequency = Utils.findRequiredViewAsType(source, R.id.input_frequency, "field 'input_frequency'", EditText.class);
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
    EditMedicationFragment target = this.target;
    // A second unbind throws here instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point the fragment's view fields are null, so code that uses them must not run
    // until the views are bound again.
    target.input_medicine_name = null;
    target.input_medicine_from_date = null;
    target.input_dosage = null;
    target.input_frequency = null;
    target.input_notes = null;
    target.input_rating = null;
    target.input_review = null;
    target.switch_enabled = null;
    target.switch_visible = null;
    target.btn_save = null;
  }
}
