/*
 * Connects the personal information form's fields to their views and disconnects them again. The
 * constructor finds each id inside source and stores the view in the matching field of target;
 * unbind sets every one of those fields back to null and clears target, and a second unbind
 * throws. The form holds both human and pet details, a type radio group, a picture with its change
 * button, an upload progress view and the save button, all bound in one pass.
 */
package com.ixvoro.ixvoro.fragments.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dd.CircularProgressButton;
import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.utils.CountryPhoneEditText;
import com.ixvoro.ixvoro.utils.DatePickerEditText;

public class EditPeronalInfoFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields were set; null once unbind has run, which is how a repeat call is
   * detected.
   */
  private EditPeronalInfoFragment target;

  @UiThread
  public EditPeronalInfoFragment_ViewBinding(EditPeronalInfoFragment target, View source) {
    this.target = target;

    // findRequiredView checks only that the id exists, so these fields get the view as a plain
    // View; the AsType lookups also fail when the view is not of the given class.
    target.btn_change_dp = Utils.findRequiredView(source, R.id.btn_change_dp, "field 'btn_change_dp'");
    target.profie_type_section = Utils.findRequiredView(source, R.id.profie_type_section, "field 'profie_type_section'");
    target.dp = Utils.findRequiredViewAsType(source, R.id.dp, "field 'dp'", ImageView.class);
    target.input_first_name = Utils.findRequiredViewAsType(source, R.id.input_first_name, "field 'input_first_name'", EditText.class);
    target.input_middle_name = Utils.findRequiredViewAsType(source, R.id.input_middle_name, "field 'input_middle_name'", EditText.class);
    target.input_last_name = Utils.findRequiredViewAsType(source, R.id.input_last_name, "field 'input_last_name'", EditText.class);
    // input_dob and input_mobile use the app's own DatePickerEditText and CountryPhoneEditText
    // types, so the layout must declare those exact classes at these ids.
    target.input_dob = Utils.findRequiredViewAsType(source, R.id.input_dob, "field 'input_dob'", DatePickerEditText.class);
    target.input_mobile = Utils.findRequiredViewAsType(source, R.id.input_mobile, "field 'input_mobile'", CountryPhoneEditText.class);
    target.spinner_gender = Utils.findRequiredViewAsType(source, R.id.spinner_gender, "field 'spinner_gender'", Spinner.class);
    target.spinner_blood_group = Utils.findRequiredViewAsType(source, R.id.spinner_blood_group, "field 'spinner_blood_group'", Spinner.class);
    target.input_weight = Utils.findRequiredViewAsType(source, R.id.input_weight, "field 'input_weight'", EditText.class);
    target.spinner_eye_color = Utils.findRequiredViewAsType(source, R.id.spinner_eye_color, "field 'spinner_eye_color'", Spinner.class);
    target.spinner_hair_color = Utils.findRequiredViewAsType(source, R.id.spinner_hair_color, "field 'spinner_hair_color'", Spinner.class);
    target.input_breed = Utils.findRequiredViewAsType(source, R.id.input_breed, "field 'input_breed'", EditText.class);
    target.input_pet = Utils.findRequiredViewAsType(source, R.id.input_pet, "field 'input_pet'", EditText.class);
    target.chk_organ_donor = Utils.findRequiredViewAsType(source, R.id.chk_organ_donor, "field 'chk_organ_donor'", SwitchCompat.class);
    // The group and each of its two options get their own field.
    target.profile_type = Utils.findRequiredViewAsType(source, R.id.profile_type, "field 'profile_type'", RadioGroup.class);
    target.option_human = Utils.findRequiredViewAsType(source, R.id.option_human, "field 'option_human'", RadioButton.class);
    target.option_pet = Utils.findRequiredViewAsType(source, R.id.option_pet, "field 'option_pet'", RadioButton.class);
    // view_pet_data, view_human_data and progress_upload_image are bound as plain views, with no
    // type check.
    target.view_pet_data = Utils.findRequiredView(source, R.id.view_pet_data, "field 'view_pet_data'");
    target.view_human_data = Utils.findRequiredView(source, R.id.view_human_data, "field 'view_human_data'");
    target.progress_upload_image = Utils.findRequiredView(source, R.id.progress_upload_image, "field 'progress_upload_image'");
    // Every lookup in this constructor is required: a layout missing any of these ids makes
    // binding throw, and the fields set before that point stay set.
    target.btn_save = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btn_save'", CircularProgressButton.class);
    target.spinner_height = Utils.findRequiredViewAsType(source, R.id.spinner_height, "field 'spinner_height'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditPeronalInfoFragment target = this.target;
    // Thrown when the bindings were cleared by an earlier call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so any later unbind hits the check above.
    this.target = null;

    // The same fields the constructor set are reset here, so a field added there must be added
    // here too.
    target.btn_change_dp = null;
    target.profie_type_section = null;
    target.dp = null;
    target.input_first_name = null;
    target.input_middle_name = null;
    target.input_last_name = null;
    target.input_dob = null;
    target.input_mobile = null;
    target.spinner_gender = null;
    target.spinner_blood_group = null;
    target.input_weight = null;
    target.spinner_eye_color = null;
    target.spinner_hair_color = null;
    target.input_breed = null;
    target.input_pet = null;
    target.chk_organ_donor = null;
    target.profile_type = null;
    target.option_human = null;
    target.option_pet = null;
    target.view_pet_data = null;
    target.view_human_data = null;
    target.progress_upload_image = null;
    target.btn_save = null;
    target.spinner_height = null;
  }
}
