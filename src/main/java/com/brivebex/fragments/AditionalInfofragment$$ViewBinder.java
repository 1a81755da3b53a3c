package com.brivebex.fragments;

import android.view.View;

import b.a_2;

import com.brivebex.R;

// Generated code from Butter Knife. Do not modify!
public class AditionalInfofragment$$ViewBinder<T extends AditionalInfofragment> implements a_2.b_2<T> {
  /**
   * Assigns tripInfoField and agree directly, so both must stay non-private; unbind below clears
   * the same two.
   */
  @Override public void bind(final a_2.a_3 finder, final T target, Object source) {
    View view;
    view = finder.a(source, R.id.tripInfoField, "field 'tripInfoField'");
    target.tripInfoField = finder.a(view, R.id.tripInfoField, "field 'tripInfoField'");
    view = finder.a(source, R.id.agree, "field 'agree'");
    target.agree = finder.a(view, R.id.agree, "field 'agree'");
  }

  @Override public void unbind(T target) {
    target.tripInfoField = null;
    target.agree = null;
  }
}
