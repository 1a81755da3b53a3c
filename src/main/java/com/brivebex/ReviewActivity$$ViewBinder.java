/*
 * Binds the five views of the review list screen into a ReviewActivity and clears them in unbind.
 * Each id must exist in the layout with the cast type, or binding fails with an error naming the
 * field.
 */
package com.brivebex;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

public class ReviewActivity$$ViewBinder<T extends ReviewActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.reviews, "field 'reviews'");
    target.reviews = (ListView) finder.castView(view, R.id.reviews, "field 'reviews'");
    view = (View) finder.findRequiredView(source, R.id.loading, "field 'loading'");
    target.loading = (ProgressBar) finder.castView(view, R.id.loading, "field 'loading'");
    view = (View) finder.findRequiredView(source, R.id.swipeContainer, "field 'swipeContainer'");
    target.swipeContainer = (SwipeRefreshLayout) finder.castView(view, R.id.swipeContainer, "field 'swipeContainer'");
    // The field mToolbar is bound from the id toolbar, so here the field and id names differ.
    view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = (View) finder.findRequiredView(source, R.id.empty_review_list, "field 'emptyReviewList'");
    target.emptyReviewList = (RelativeLayout) finder.castView(view, R.id.empty_review_list, "field 'emptyReviewList'");
  }

  @Override public void unbind(T target) {
    target.reviews = null;
    target.loading = null;
    target.swipeContainer = null;
    target.mToolbar = null;
    target.emptyReviewList = null;
  }
}
