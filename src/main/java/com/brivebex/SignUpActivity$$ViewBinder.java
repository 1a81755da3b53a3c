/*
 * Looks up each sign-up view by resource id in the given source, casts it to the type of the
 * matching field and stores it in the target activity; unbind later sets the same eight fields
 * back to null. Every lookup goes through findRequiredView, so a layout that lacks any of these
 * ids makes bind fail instead of leaving a field null. The quoted strings only name the field in
 * that failure message.
 */
package com.brivebex;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

// Binds the sign-up form views to the activity's fields.
public class SignUpActivity$$ViewBinder<T extends com.brivebex.SignUpActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One View local is reused for every lookup: each pair of lines finds the raw view, then
        // castView converts it to the field's declared type, such as Button for signupButton.
        View view;
        view = (View) finder.findRequiredView(source, R.id.first_name, "field 'firstNameText'");
        target.firstNameText = finder.castView(view, R.id.first_name, "field 'firstNameText'");
        view = (View) finder.findRequiredView(source, R.id.last_name, "field 'lastNameText'");
        target.lastNameText = finder.castView(view, R.id.last_name, "field 'lastNameText'");
        view = (View) finder.findRequiredView(source, R.id.input_email, "field 'emailText'");
        target.emailText = finder.castView(view, R.id.input_email, "field 'emailText'");
        view = (View) finder.findRequiredView(source, R.id.input_password, "field 'passwordText'");
        target.passwordText = finder.castView(view, R.id.input_password, "field 'passwordText'");
        view = (View) finder.findRequiredView(source, R.id.confirm_password, "field 'passwordConfirmText'");
        target.passwordConfirmText = finder.castView(view, R.id.confirm_password, "field 'passwordConfirmText'");
        view = (View) finder.findRequiredView(source, R.id.btn_signup, "field 'signupButton'");
        target.signupButton = finder.castView(view, R.id.btn_signup, "field 'signupButton'");
        view = (View) finder.findRequiredView(source, R.id.link_login, "field 'loginLink'");
        target.loginLink = finder.castView(view, R.id.link_login, "field 'loginLink'");
        view = (View) finder.findRequiredView(source, R.id.fb, "field 'signUpWithFb'");
        target.signUpWithFb = finder.castView(view, R.id.fb, "field 'signUpWithFb'");
    }

    /**
     * Clears exactly the fields that bind set, so the activity no longer holds its views after
     * unbinding.
     */
    @Override
    public void unbind(T target) {
        target.firstNameText = null;
        target.lastNameText = null;
        target.emailText = null;
        target.passwordText = null;
        target.passwordConfirmText = null;
        target.signupButton = null;
        target.loginLink = null;
        target.signUpWithFb = null;
    }
}
