/*
 * Binds the four view fields of MyTripsActivity from its layout and clears them again: bind looks
 * each one up by id and casts it, and unbind sets the same fields to null.
 */
package com.brivebex;

import butterknife.ButterKnife;

public class MyTripsActivity$$ViewBinder<T extends MyTripsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    // The list field is filled from the view with id reviews. The quoted text names the field in
    // the failure if that view is absent.
    target.myTripsLV = finder.castView(finder.findRequiredView(source, R.id.reviews, "field 'myTripsLV'"), R.id.reviews, "field 'myTripsLV'");
    target.loading = finder.castView(finder.findRequiredView(source, R.id.loading, "field 'loading'"), R.id.loading, "field 'loading'");
    target.swipeContainer = finder.castView(finder.findRequiredView(source, R.id.swipeContainer, "field 'swipeContainer'"), R.id.swipeContainer, "field 'swipeContainer'");
    target.mEmptyListLayout = finder.castView(finder.findRequiredView(source, R.id.emptyListLayout, "field 'mEmptyListLayout'"), R.id.emptyListLayout, "field 'mEmptyListLayout'");
  }

  @Override
  public void unbind(T target) {
    target.myTripsLV = null;
    target.loading = null;
    target.swipeContainer = null;
    target.mEmptyListLayout = null;
  }
}
