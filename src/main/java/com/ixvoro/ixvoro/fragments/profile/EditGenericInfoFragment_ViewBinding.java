/*
 * Binds an EditGenericInfoFragment to the views of its layout and releases them. The constructor
 * fills the six view fields by id and type. Unbind nulls them once and throws on a second call.
 */
package com.ixvoro.ixvoro.fragments.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dd.CircularProgressButton;
import com.ixvoro.ixvoro.R;

public class EditGenericInfoFragment_ViewBinding implements Unbinder {
  private EditGenericInfoFragment target;

  @UiThread
  public EditGenericInfoFragment_ViewBinding(EditGenericInfoFragment target, View source) {
    this.target = target;

    // The label's TextInputLayout is bound on its own, apart from its EditText, because the
    // fragment sets the hint on the layout.
    target.input_label_parent = Utils.findRequiredViewAsType(source, R.id.input_label_parent, "field 'input_label_parent'", TextInputLayout.class);
    target.input_label = Utils.findRequiredViewAsType(source, R.id.input_label, "field 'input_label'", EditText.class);
    target.input_notes = Utils.findRequiredViewAsType(source, R.id.input_notes, "field 'input_notes'", EditText.class);
    target.switch_enabled = Utils.findRequiredViewAsType(source, R.id.switch_enabled, "field 'switch_enabled'", Switch.class);
    target.switch_visible = Utils.findRequiredViewAsType(source, R.id.switch_visible, "field 'switch_visible'", Switch.class);
    target.btn_save = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btn_save'", CircularProgressButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditGenericInfoFragment target = this.target;
    // A cleared target means this binder has already been released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these drops the fragment's references to a discarded view tree.
    target.input_label_parent = null;
    target.input_label = null;
    target.input_notes = null;
    target.switch_enabled = null;
    target.switch_visible = null;
    target.btn_save = null;
  }
}
