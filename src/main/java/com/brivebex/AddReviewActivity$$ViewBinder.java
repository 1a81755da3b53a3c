/*
 * Binds AddReviewActivity's view fields to the views in its layout and clears them again. bind
 * finds each view by resource ID in source, casts it to the field's type and stores it on the
 * target. unbind sets the same nine fields back to null so the activity stops holding the views.
 * bind needs the layout to be set first, which AddReviewActivity.onCreate does by calling
 * setContentView before ButterKnife.bind.
 */
package com.brivebex;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class AddReviewActivity$$ViewBinder<T extends AddReviewActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView throws if the ID is absent from source, and castView throws if the view has
    // another type. Both messages name the field, and binding stops at the first field that fails.
    target.mToolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
    target.toolbarTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'"), R.id.toolbar_title, "field 'toolbarTitle'");
    target.textHelp = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_help, "field 'textHelp'"), R.id.text_help, "field 'textHelp'");
    target.review = (Button) finder.castView((View) finder.findRequiredView(source, R.id.review, "field 'review'"), R.id.review, "field 'review'");
    target.mDescription = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.description, "field 'mDescription'"), R.id.description, "field 'mDescription'");
    target.mfeedback = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.feedback, "field 'mfeedback'"), R.id.feedback, "field 'mfeedback'");
    target.mRating = (RatingBar) finder.castView((View) finder.findRequiredView(source, R.id.rating, "field 'mRating'"), R.id.rating, "field 'mRating'");
    target.toolbarErrorMessage = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.toolbar_error_message, "field 'toolbarErrorMessage'"), R.id.toolbar_error_message, "field 'toolbarErrorMessage'");
    target.errorMessage = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.error_message, "field 'errorMessage'"), R.id.error_message, "field 'errorMessage'");
  }

  @Override
  public void unbind(T target) {
    // Mirrors bind field for field, so a field added to bind needs a matching null here.
    target.mToolbar = null;
    target.toolbarTitle = null;
    target.textHelp = null;
    target.review = null;
    target.mDescription = null;
    target.mfeedback = null;
    target.mRating = null;
    target.toolbarErrorMessage = null;
    target.errorMessage = null;
  }
}
