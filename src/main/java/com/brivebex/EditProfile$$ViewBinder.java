/*
 * Binds the views of EditProfile's layout to the activity's view fields, and clears them again.
 * bind finds each view by id in source, casts it to the field's type and assigns it to the target.
 * unbind sets the same thirteen fields back to null. ButterKnife finds this class from the
 * activity's class name plus $$ViewBinder, so EditProfile's call to ButterKnife.bind(this) in
 * setSupportToolbar runs bind.
 */
package com.brivebex;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brivebex.util.EditTextWithDeleteButton;

public class EditProfile$$ViewBinder<T extends EditProfile> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so a layout without one of these ids fails at bind time
   * rather than leaving a null field. The local view variable is only reused scratch between the
   * lookup and the cast of each field.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {

    View view;
    // The "field '...'" text only names the target field in the exception that is thrown when the
    // view is absent or has another type.
    view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = (android.support.v7.widget.Toolbar) finder.castView(view, R.id.toolbar,
        "field 'mToolbar'");
    view = (View) finder.findRequiredView(source, R.id.userAvatar, "field 'userAvatar'");
    target.userAvatar = (de.hdodenhof.circleimageview.CircleImageView) finder.castView(view, R.id.userAvatar, "field 'userAvatar'");
    view = (View) finder.findRequiredView(source, R.id.remove_image, "field 'removeImage'");
    target.removeImage = (ImageButton) finder.castView(view, R.id.remove_image, "field 'removeImage'");
    view = (View) finder.findRequiredView(source, R.id.upload_image, "field 'uploadImage'");
    target.uploadImage = (TextView) finder.castView(view, R.id.upload_image, "field 'uploadImage'");
    view = (View) finder.findRequiredView(source, R.id.toolbar_error, "field 'toolbarError'");
    target.toolbarError = (RelativeLayout) finder.castView(view, R.id.toolbar_error, "field 'toolbarError'");
    view = (View) finder.findRequiredView(source, R.id.toolbar_error_text, "field 'toolbarErrorText'");
    target.toolbarErrorText = (TextView) finder.castView(view, R.id.toolbar_error_text, "field 'toolbarErrorText'");
    view = (View) finder.findRequiredView(source, R.id.first_name_text, "field 'firstNameText'");
    target.firstNameText = (EditTextWithDeleteButton) finder.castView(view, R.id.first_name_text, "field 'firstNameText'");
    view = (View) finder.findRequiredView(source, R.id.last_name_text, "field 'lastNameText'");
    target.lastNameText = (EditTextWithDeleteButton) finder.castView(view, R.id.last_name_text, "field 'lastNameText'");
    view = (View) finder.findRequiredView(source, R.id.birth_date_text, "field 'birthDateText'");
    target.birthDateText = (EditTextWithDeleteButton) finder.castView(view, R.id.birth_date_text, "field 'birthDateText'");
    view = (View) finder.findRequiredView(source, R.id.street_text, "field 'streetText'");
    target.streetText = (EditTextWithDeleteButton) finder.castView(view, R.id.street_text, "field 'streetText'");
    view = (View) finder.findRequiredView(source, R.id.country_text, "field 'countryText'");
    target.countryText = (EditTextWithDeleteButton) finder.castView(view, R.id.country_text, "field 'countryText'");
    view = (View) finder.findRequiredView(source, R.id.city_text, "field 'cityText'");
    target.cityText = (EditTextWithDeleteButton) finder.castView(view, R.id.city_text, "field 'cityText'");
    view = (View) finder.findRequiredView(source, R.id.gender_text, "field 'genderText'");
    target.genderText = (EditTextWithDeleteButton) finder.castView(view, R.id.gender_text, "field 'genderText'");
  }

  /**
   * Clears exactly the fields that bind filled, so the activity keeps no references to its views
   * after unbinding.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.userAvatar = null;
    target.removeImage = null;
    target.uploadImage = null;
    target.toolbarError = null;
    target.toolbarErrorText = null;
    target.firstNameText = null;
    target.lastNameText = null;
    target.birthDateText = null;
    target.streetText = null;
    target.countryText = null;
    target.cityText = null;
    target.genderText = null;
  }
}
