/*
 * Binds the login screen's six views to LoginActivity's fields by id: the email and password
 * fields, the login button, the sign-up and forgot-password links, and the Facebook sign-up view.
 * Each lookup is required, so a missing id fails with the quoted field name. unbind sets all six
 * back to null, mirroring bind, so any field added to one method needs the matching line in the
 * other.
 */
package com.brivebex;

import android.view.View;

import butterknife.ButterKnife;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.input_email, "field 'emailText'");
    target.emailText = finder.castView(view, R.id.input_email, "field 'emailText'");
    view = finder.findRequiredView(source, R.id.input_password, "field 'passwordText'");
    target.passwordText = finder.castView(view, R.id.input_password, "field 'passwordText'");
    view = finder.findRequiredView(source, R.id.btn_login, "field 'loginButton'");
    target.loginButton = finder.castView(view, R.id.btn_login, "field 'loginButton'");
    view = finder.findRequiredView(source, R.id.link_signup, "field 'signupLink'");
    target.signupLink = finder.castView(view, R.id.link_signup, "field 'signupLink'");
    view = finder.findRequiredView(source, R.id.forgot_your_password, "field 'forgotYurPassword'");
    target.forgotYurPassword = finder.castView(view, R.id.forgot_your_password, "field 'forgotYurPassword'");
    // castView takes its target type from the assigned field, so the same call yields a TextView
    // here and a Button for loginButton.
    view = finder.findRequiredView(source, R.id.btn_sign_up_with_fb, "field 'signUpWithFb'");
    target.signUpWithFb = finder.castView(view, R.id.btn_sign_up_with_fb, "field 'signUpWithFb'");
  }

  @Override public void unbind(T target) {
    target.emailText = null;
    target.passwordText = null;
    target.loginButton = null;
    target.signupLink = null;
    target.forgotYurPassword = null;
    target.signUpWithFb = null;
  }
}
