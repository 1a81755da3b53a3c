/*
 * Generated binder that assigns the description field and agreement checkbox of
 * AditionalInfofragment from the inflated layout, and nulls both fields on unbind.
 */
package com.brivebex.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.brivebex.R;

// Generated code from Butter Knife. Do not modify!
public class AditionalInfofragment$$ViewBinder<T extends AditionalInfofragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field in the error raised when the id is absent from the layout.
    view = finder.findRequiredView(source, R.id.tripInfoField, "field 'tripInfoField'");
    target.tripInfoField = finder.castView(view, R.id.tripInfoField, "field 'tripInfoField'");
    view = finder.findRequiredView(source, R.id.agree, "field 'agree'");
    target.agree = finder.castView(view, R.id.agree, "field 'agree'");
  }

  @Override public void unbind(T target) {
    target.tripInfoField = null;
    target.agree = null;
  }
}
