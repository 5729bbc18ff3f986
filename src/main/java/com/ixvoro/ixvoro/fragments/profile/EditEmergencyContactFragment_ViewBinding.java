/*
 * Binds an EditEmergencyContactFragment to the views of its layout and releases them. The
 * constructor resolves each id in the root view into the fragment field with its declared widget
 * type. Unbind nulls the same eight fields and refuses to run twice.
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
import com.ixvoro.ixvoro.utils.CountryPhoneEditText;

public class EditEmergencyContactFragment_ViewBinding implements Unbinder {
  private EditEmergencyContactFragment target;

  @UiThread
  public EditEmergencyContactFragment_ViewBinding(EditEmergencyContactFragment target,
      View source) {
    this.target = target;

    // A missing id, or a view of another class, stops the binding with an error that names the
    // quoted field.
    target.input_first_name = Utils.findRequiredViewAsType(source, R.id.input_first_name, "field 'input_first_name'", EditText.class);
    target.input_last_name = Utils.findRequiredViewAsType(source, R.id.input_last_name, "field 'input_last_name'", EditText.class);
    target.input_relationship = Utils.findRequiredViewAsType(source, R.id.input_relationship, "field 'input_relationship'", EditText.class);
    // Both phone inputs are CountryPhoneEditText, which the fragment reads through getPhoneNumber
    // rather than getText.
    target.input_phone1 = Utils.findRequiredViewAsType(source, R.id.input_phone1, "field 'input_phone1'", CountryPhoneEditText.class);
    target.input_phone2 = Utils.findRequiredViewAsType(source, R.id.input_phone2, "field 'input_phone2'", CountryPhoneEditText.class);
    target.input_email = Utils.findRequiredViewAsType(source, R.id.input_email, "field 'input_email'", EditText.class);
    target.switch_enabled = Utils.findRequiredViewAsType(source, R.id.switch_enabled, "field 'switch_enabled'", Switch.class);
    target.btn_save = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btn_save'", CircularProgressButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditEmergencyContactFragment target = this.target;
    // The target is read and cleared first, so a repeated unbind finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on, the fragment's view fields stay null until a new binding is made.
    target.input_first_name = null;
    target.input_last_name = null;
    target.input_relationship = null;
    target.input_phone1 = null;
    target.input_phone2 = null;
    target.input_email = null;
    target.switch_enabled = null;
    target.btn_save = null;
  }
}
