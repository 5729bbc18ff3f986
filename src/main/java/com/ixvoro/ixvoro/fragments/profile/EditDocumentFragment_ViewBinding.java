/*
 * Connects an EditDocumentFragment to the views of its inflated layout and later lets them go. The
 * constructor looks up each view by id in the given root and writes it into the matching fragment
 * field. Unbind clears those same fields and can run only once per binder.
 */
package com.ixvoro.ixvoro.fragments.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dd.CircularProgressButton;
import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.utils.DatePickerEditText;

public class EditDocumentFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment only between construction and unbind; a null value marks a binder that has
   * already been released.
   */
  private EditDocumentFragment target;

  @UiThread
  public EditDocumentFragment_ViewBinding(EditDocumentFragment target, View source) {
    this.target = target;

    // Each required lookup fails with an error quoting the description string when the id is
    // missing from the layout or the view is not of the given class, so the layout and the field
    // types must agree.
    target.input_document_name = Utils.findRequiredViewAsType(source, R.id.input_document_name, "field 'input_document_name'", EditText.class);
    target.input_doctor_name = Utils.findRequiredViewAsType(source, R.id.input_doctor_name, "field 'input_doctor_name'", EditText.class);
    target.input_document_date = Utils.findRequiredViewAsType(source, R.id.input_document_date, "field 'input_document_date'", DatePickerEditText.class);
    target.img_document = Utils.findRequiredViewAsType(source, R.id.img_document, "field 'img_document'", ImageView.class);
    target.switch_enabled = Utils.findRequiredViewAsType(source, R.id.switch_enabled, "field 'switch_enabled'", Switch.class);
    // These six are looked up as plain View, so the fragment's fields only need to accept View
    // here.
    target.btn_edit_doc = Utils.findRequiredView(source, R.id.btn_edit_doc, "field 'btn_edit_doc'");
    target.section_edit_doc = Utils.findRequiredView(source, R.id.section_edit_doc, "field 'section_edit_doc'");
    target.progress_image = Utils.findRequiredView(source, R.id.progress_image, "field 'progress_image'");
    target.btn_share_doc = Utils.findRequiredView(source, R.id.btn_share_doc, "field 'btn_share_doc'");
    target.progress_share = Utils.findRequiredView(source, R.id.progress_share, "field 'progress_share'");
    target.txt_attach_doc = Utils.findRequiredView(source, R.id.txt_attach_doc, "field 'txt_attach_doc'");
    // The save button is cast to CircularProgressButton, unlike the plain views just above,
    // because the fragment drives its progress states.
    target.btn_save = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btn_save'", CircularProgressButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditDocumentFragment target = this.target;
    // A second call throws instead of clearing twice, because the target is detached here before
    // its fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding on to a view tree that has been torn
    // down.
    target.input_document_name = null;
    target.input_doctor_name = null;
    target.input_document_date = null;
    target.img_document = null;
    target.switch_enabled = null;
    target.btn_edit_doc = null;
    target.section_edit_doc = null;
    target.progress_image = null;
    target.btn_share_doc = null;
    target.progress_share = null;
    target.txt_attach_doc = null;
    target.btn_save = null;
  }
}
