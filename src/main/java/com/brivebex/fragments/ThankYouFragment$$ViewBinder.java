/*
 * Binds the two required text views of a ThankYouFragment's layout to its fields, failing with a
 * message naming the field if either is missing. unbind nulls both.
 */
package com.brivebex.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.brivebex.R;

public class ThankYouFragment$$ViewBinder<T extends ThankYouFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.thankYou, "field 'mThanksUser'");
    target.mThanksUser = finder.castView(view, R.id.thankYou, "field 'mThanksUser'");
    view = finder.findRequiredView(source, R.id.dearUser, "field 'mDearUser'");
    target.mDearUser = finder.castView(view, R.id.dearUser, "field 'mDearUser'");
  }

  @Override public void unbind(T target) {
    target.mThanksUser = null;
    target.mDearUser = null;
  }
}
