/*
 * Connects AccountSettingsFragment to its layout: the constructor looks up each view by id in the
 * given root and stores it in the matching fragment field, and unbind later sets every one of
 * those fields back to null. The fragment's fields are usable only between the two calls.
 */
package com.ixvoro.ixvoro.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.ixvoro.R;

public class AccountSettingsFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are set; cleared by unbind, which also marks the binding as
   * released.
   */
  private AccountSettingsFragment target;

  /**
   * Must run on the UI thread, with source as the inflated root that holds every listed id.
   */
  @UiThread
  public AccountSettingsFragment_ViewBinding(AccountSettingsFragment target, View source) {
    this.target = target;

    // The typed lookups cast the found view to the given class, and the quoted text names the
    // field in any error the lookup reports.
    target.text_acc_name = Utils.findRequiredViewAsType(source, R.id.text_acc_name, "field 'text_acc_name'", TextView.class);
    target.text_acc_email = Utils.findRequiredViewAsType(source, R.id.text_acc_email, "field 'text_acc_email'", TextView.class);
    target.text_billing_address = Utils.findRequiredViewAsType(source, R.id.text_billing_address, "field 'text_billing_address'", TextView.class);
    target.text_shipping_address = Utils.findRequiredViewAsType(source, R.id.text_shipping_address, "field 'text_shipping_address'", TextView.class);
    target.txt_add_users = Utils.findRequiredViewAsType(source, R.id.txt_add_users, "field 'txt_add_users'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    // Fields declared as plain View need no cast, so the untyped lookup is used.
    target.btn_logout = Utils.findRequiredView(source, R.id.btn_logout, "field 'btn_logout'");
    target.btn_edit_account = Utils.findRequiredView(source, R.id.btn_edit_account, "field 'btn_edit_account'");
    target.progress_users = Utils.findRequiredView(source, R.id.progress_users, "field 'progress_users'");
    target.progress_addresses = Utils.findRequiredView(source, R.id.progress_addresses, "field 'progress_addresses'");
    target.btn_edit_addresses_billing = Utils.findRequiredView(source, R.id.btn_edit_addresses_billing, "field 'btn_edit_addresses_billing'");
    target.list_users = Utils.findRequiredViewAsType(source, R.id.list_users, "field 'list_users'", LinearLayout.class);
    target.btn_edit_addresses_shipping = Utils.findRequiredView(source, R.id.btn_edit_addresses_shipping, "field 'btn_edit_addresses_shipping'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountSettingsFragment target = this.target;
    // A second call finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields, so the binding keeps no reference to the fragment once
    // this returns.
    this.target = null;

    target.text_acc_name = null;
    target.text_acc_email = null;
    target.text_billing_address = null;
    target.text_shipping_address = null;
    target.txt_add_users = null;
    target.progress = null;
    target.btn_logout = null;
    target.btn_edit_account = null;
    target.progress_users = null;
    target.progress_addresses = null;
    target.btn_edit_addresses_billing = null;
    target.list_users = null;
    target.btn_edit_addresses_shipping = null;
  }
}
