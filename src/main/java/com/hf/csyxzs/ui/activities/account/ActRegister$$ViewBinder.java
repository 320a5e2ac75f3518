/*
 * Binds ActRegister's views and clicks through ButterKnife. bind looks up each required view in
 * source, casts it into the target's field, and gives the register, verify and back buttons
 * debounced click listeners that call register, sendCode and back. unbind clears every field bind
 * set. The description strings name the field or method in the error raised when a required view
 * is missing or has the wrong type.
 */
package com.hf.csyxzs.ui.activities.account;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.hf.csyxzs.R;
import com.hf.csyxzs.ui.widgets.VerifyButton;

public class ActRegister$$ViewBinder<T extends ActRegister> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_password, "field 'editPwd'");
    target.editPwd = finder.castView(view, R.id.edit_password, "field 'editPwd'");
    view = finder.findRequiredView(source, R.id.edit_phone, "field 'editPhone'");
    target.editPhone = finder.castView(view, R.id.edit_phone, "field 'editPhone'");
    view = finder.findRequiredView(source, R.id.edit_code, "field 'editCode'");
    target.editCode = finder.castView(view, R.id.edit_code, "field 'editCode'");
    view = finder.findRequiredView(source, R.id.btn_register, "field 'btnRegister' and method 'register'");
    target.btnRegister = finder.castView(view, R.id.btn_register, "field 'btnRegister'");
    // The debouncing listener drops quick repeated taps, so one tap runs register once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.register();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_verify, "field 'verifyButton' and method 'sendCode'");
    target.verifyButton = finder.castView(view, R.id.btn_verify, "field 'verifyButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendCode();
      }
    });
    // The back button is bound only for its click and has no field, so unbind has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.btn_nav_back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields leaves the activity holding no views after unbind.
    target.editPwd = null;
    target.editPhone = null;
    target.editCode = null;
    target.btnRegister = null;
    target.verifyButton = null;
  }
}
