/*
 * Looks up the reset button and email field by id in the given source and assigns them to the
 * activity's fields, with the quoted field name reported if a view is missing; unbind clears both.
 */
package com.brivebex;

import android.view.View;

import butterknife.ButterKnife;

public class ForgotPasswordActivity$$ViewBinder<T extends ForgotPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.reset_password, "field 'resetButton'");
    target.resetButton = finder.castView(view, R.id.reset_password, "field 'resetButton'");
    view = finder.findRequiredView(source, R.id.input_email, "field 'emailText'");
    target.emailText = finder.castView(view, R.id.input_email, "field 'emailText'");
  }

  @Override public void unbind(T target) {
    target.resetButton = null;
    target.emailText = null;
  }
}
