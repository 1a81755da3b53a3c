package com.brivebex.fragments;

import android.view.View;

import b.a_2;

import com.brivebex.R;

// Generated code from Butter Knife. Do not modify!
public class AddTripFragment$$ViewBinder<T extends AddTripFragment> implements a_2.b_2<T> {
  /**
   * Writes the fields directly, so they must stay non-private in AddTripFragment; a field added
   * there needs a line here and in unbind.
   */
  @Override public void bind(final a_2.a_3 finder, final T target, Object source) {
    View view;
    view = finder.a(source, R.id.tripTypeLayout, "field 'mTripTypeLayout'");
    target.mTripTypeLayout = finder.a(view, R.id.tripTypeLayout, "field 'mTripTypeLayout'");
    view = finder.a(source, R.id.fragmentContainer, "field 'mFragmentContainer'");
    target.mFragmentContainer = finder.a(view, R.id.fragmentContainer, "field 'mFragmentContainer'");
    view = finder.a(source, R.id.loginOverlayLayout, "field 'mLoginOverlayLayout'");
    target.mLoginOverlayLayout = finder.a(view, R.id.loginOverlayLayout, "field 'mLoginOverlayLayout'");
    view = finder.a(source, R.id.tripLoginInfo, "field 'mLoginOverlayText'");
    target.mLoginOverlayText = finder.a(view, R.id.tripLoginInfo, "field 'mLoginOverlayText'");
    // loginOrRegisterButton is the id onClick checks to open LoginActivity.
    view = finder.a(source, R.id.loginOrRegisterButton, "field 'mLoginOverlayButton'");
    target.mLoginOverlayButton = finder.a(view, R.id.loginOrRegisterButton, "field 'mLoginOverlayButton'");
    view = finder.a(source, R.id.onceLayout, "field 'mOnceLayout'");
    target.mOnceLayout = finder.a(view, R.id.onceLayout, "field 'mOnceLayout'");
    view = finder.a(source, R.id.oftenLayout, "field 'mOftenLayout'");
    target.mOftenLayout = finder.a(view, R.id.oftenLayout, "field 'mOftenLayout'");
  }

  /**
   * Clears every field that bind set, leaving the fragment without view references until it is
   * bound again.
   */
  @Override public void unbind(T target) {
    target.mTripTypeLayout = null;
    target.mFragmentContainer = null;
    target.mLoginOverlayLayout = null;
    target.mLoginOverlayText = null;
    target.mLoginOverlayButton = null;
    target.mOnceLayout = null;
    target.mOftenLayout = null;
  }
}
