/*
 * Wires TripsCityListActivity's view fields for ButterKnife. bind looks up each required view by
 * id in source, casts it to the field's type and stores it on the target. unbind sets the same
 * eight fields back to null.
 */
package com.brivebex;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * T is bounded by the activity so that this class, in the same package, can write the activity's
 * package-private view fields directly.
 */
public class TripsCityListActivity$$ViewBinder<T extends TripsCityListActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout without one of these ids makes bind fail with the quoted
   * field name in the message. The layout must therefore be set before bind runs.
   */
  @Override public void bind(butterknife.ButterKnife.Finder finder, final T target, Object source) {
    target.mToolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
    target.theListView = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.mainListView, "field 'theListView'"), R.id.mainListView, "field 'theListView'");
    target.pb = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.progressbar_view, "field 'pb'"), R.id.progressbar_view, "field 'pb'");
    target.emptyLayout = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.emptyLayout, "field 'emptyLayout'"), R.id.emptyLayout, "field 'emptyLayout'");
    target.forum = (Button) finder.castView((View) finder.findRequiredView(source, R.id.forum, "field 'forum'"), R.id.forum, "field 'forum'");
    target.toolbarSuccess = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.toolbar_success, "field 'toolbarSuccess'"), R.id.toolbar_success, "field 'toolbarSuccess'");
    target.toolbarSuccessText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.toolbarSuccessText, "field 'toolbarSuccessText'"), R.id.toolbarSuccessText, "field 'toolbarSuccessText'");
    target.swipeContainer = (SwipeRefreshLayout) finder.castView((View) finder.findRequiredView(source, R.id.tripRefreshLayout, "field 'swipeContainer'"), R.id.tripRefreshLayout, "field 'swipeContainer'");
  }

  /**
   * Clears only the fields that bind set; toolbarTitle and body are assigned by the activity
   * itself.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.theListView = null;
    target.pb = null;
    target.emptyLayout = null;
    target.forum = null;
    target.toolbarSuccess = null;
    target.toolbarSuccessText = null;
    target.swipeContainer = null;
  }
}
