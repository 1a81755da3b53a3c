/*
 * Butter Knife generated this binder to wire the AddTripFragment view fields to views in the
 * inflated layout. bind looks up each id in the source view, casts it to the field's type and
 * assigns it; unbind sets the same seven fields back to null. ButterKnife.bind in
 * AddTripFragment.onCreateView drives bind, so these fields stay null until that call.
 */
package com.brivebex.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.brivebex.R;

// Generated code from Butter Knife. Do not modify!
public class AddTripFragment$$ViewBinder<T extends AddTripFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field in its message, when the id is absent from
    // the source view, so every one of these ids must exist in the fragment_add_trip layout.
    view = finder.findRequiredView(source, R.id.tripTypeLayout, "field 'mTripTypeLayout'");
    target.mTripTypeLayout = finder.castView(view, R.id.tripTypeLayout, "field 'mTripTypeLayout'");
    view = finder.findRequiredView(source, R.id.fragmentContainer, "field 'mFragmentContainer'");
    target.mFragmentContainer = finder.castView(view, R.id.fragmentContainer, "field 'mFragmentContainer'");
    view = finder.findRequiredView(source, R.id.loginOverlayLayout, "field 'mLoginOverlayLayout'");
    target.mLoginOverlayLayout = finder.castView(view, R.id.loginOverlayLayout, "field 'mLoginOverlayLayout'");
    view = finder.findRequiredView(source, R.id.tripLoginInfo, "field 'mLoginOverlayText'");
    target.mLoginOverlayText = finder.castView(view, R.id.tripLoginInfo, "field 'mLoginOverlayText'");
    view = finder.findRequiredView(source, R.id.loginOrRegisterButton, "field 'mLoginOverlayButton'");
    target.mLoginOverlayButton = finder.castView(view, R.id.loginOrRegisterButton, "field 'mLoginOverlayButton'");
    view = finder.findRequiredView(source, R.id.onceLayout, "field 'mOnceLayout'");
    target.mOnceLayout = finder.castView(view, R.id.onceLayout, "field 'mOnceLayout'");
    view = finder.findRequiredView(source, R.id.oftenLayout, "field 'mOftenLayout'");
    target.mOftenLayout = finder.castView(view, R.id.oftenLayout, "field 'mOftenLayout'");
  }

  @Override public void unbind(T target) {
    // Clearing the references lets a destroyed view hierarchy be garbage collected while the
    // fragment object itself lives on.
    target.mTripTypeLayout = null;
    target.mFragmentContainer = null;
    target.mLoginOverlayLayout = null;
    target.mLoginOverlayText = null;
    target.mLoginOverlayButton = null;
    target.mOnceLayout = null;
    target.mOftenLayout = null;
  }
}
