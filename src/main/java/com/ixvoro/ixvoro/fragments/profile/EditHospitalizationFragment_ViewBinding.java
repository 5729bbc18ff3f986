/*
 * Connects the annotated fields of EditHospitalizationFragment to the views of an inflated layout,
 * and disconnects them again. The constructor looks up each id inside the given view and assigns
 * the view to the matching field. unbind sets every field back to null, so the fragment no longer
 * holds the old views.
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

public class EditHospitalizationFragment_ViewBinding implements Unbinder {
  private EditHospitalizationFragment target;

  @UiThread
  public EditHospitalizationFragment_ViewBinding(EditHospitalizationFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the id is missing from the
    // layout or the view has another type.
    target.input_treatment_name = Utils.findRequiredViewAsType(source, R.id.input_treatment_name, "field 'input_treatment_name'", EditText.class);
    target.input_hospital_name = Utils.findRequiredViewAsType(source, R.id.input_hospital_name, "field 'input_hospital_name'", EditText.class);
    target.input_notes = Utils.findRequiredViewAsType(source, R.id.input_notes, "field 'input_notes'", EditText.class);
    target.input_treatment_date = Utils.findRequiredViewAsType(source, R.id.input_treatment_date, "field 'input_treatment_date'", DatePickerEditText.class);
    target.input_rating = Utils.findRequiredViewAsType(source, R.id.input_rating, "field 'input_rating'", AppCompatRatingBar.class);
    target.input_review = Utils.findRequiredViewAsType(source, R.id.input_review, "field 'input_review'", EditText.class);
    target.switch_enabled = Utils.findRequiredViewAsType(source, R.id.switch_enabled, "field 'switch_enabled'", Switch.class);
    target.switch_visible = Utils.findRequiredViewAsType(source, R.id.switch_visible, "field 'switch_visible'", Switch.class);
    target.btn_save = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btn_save'", CircularProgressButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditHospitalizationFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binding keeps no reference to the fragment afterwards.
    this.target = null;

    target.input_treatment_name = null;
    target.input_hospital_name = null;
    target.input_notes = null;
    target.input_treatment_date = null;
    target.input_rating = null;
    target.input_review = null;
    target.switch_enabled = null;
    target.switch_visible = null;
    target.btn_save = null;
  }
}
