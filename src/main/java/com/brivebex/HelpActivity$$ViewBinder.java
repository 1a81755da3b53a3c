/*
 * Finds the R.id.menu list view in the source and assigns it to the activity's menu field, failing
 * with the quoted field name if it is absent; unbind nulls it.
 */
package com.brivebex;

import android.view.View;

import butterknife.ButterKnife;

public class HelpActivity$$ViewBinder<T extends HelpActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.menu, "field 'menu'");
    target.menu = finder.castView(view, R.id.menu, "field 'menu'");
  }

  @Override public void unbind(T target) {
    target.menu = null;
  }
}
