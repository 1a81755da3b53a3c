/*
 * Fills the view fields of a TripsActivity from its layout and clears them again. bind looks up
 * each id in the source through ButterKnife's Finder, casts the view to the field's declared type
 * and stores it on the target. unbind sets the same thirteen fields back to null. The field names
 * inside the description strings only feed ButterKnife's error messages, so they have to be kept
 * in step with the real field names when a field is renamed.
 */
package com.brivebex;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * The type bound T lets one binder serve TripsActivity and any subclass, because every assignment
 * goes through fields declared on TripsActivity.
 */
public class TripsActivity$$ViewBinder<T extends TripsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup here is required. A missing id makes findRequiredView fail, and a view of the
   * wrong class makes castView fail, each naming the quoted field in its message.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; its value only matters until the cast into the field
    // that follows.
    View view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.fab, "field 'fab'"), R.id.fab, "field 'fab'");
    target.fab = (FloatingActionButton) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.fab_map_view, "field 'fabMap'"), R.id.fab_map_view, "field 'fabMap'");
    target.fabMap = (FloatingActionButton) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.fab_add, "field 'fabAdd'"), R.id.fab_add, "field 'fabAdd'");
    target.fabAdd = (FloatingActionButton) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.search, "field 'search'"), R.id.search, "field 'search'");
    target.search = (FloatingActionButton) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.start_point, "field 'startLocation'"), R.id.start_point, "field 'startLocation'");
    target.startLocation = (TextView) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.destination, "field 'destinationLocation'"), R.id.destination, "field 'destinationLocation'");
    target.destinationLocation = (TextView) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.toolbar_success, "field 'toolbarSuccess'"), R.id.toolbar_success, "field 'toolbarSuccess'");
    target.toolbarSuccess = (RelativeLayout) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.toolbarSuccessText, "field 'toolbarSuccessText'"), R.id.toolbarSuccessText, "field 'toolbarSuccessText'");
    target.toolbarSuccessText = (TextView) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.progressbar_view, "field 'pb'"), R.id.progressbar_view, "field 'pb'");
    target.pb = (ProgressBar) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.listview, "field 'lv'"), R.id.listview, "field 'lv'");
    target.lv = (ListView) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.tripRefreshLayout, "field 'tripRefreshLayout'"), R.id.tripRefreshLayout, "field 'tripRefreshLayout'");
    target.tripRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.dateTime, "field 'mResultTextView'"), R.id.dateTime, "field 'mResultTextView'");
    target.mResultTextView = (TextView) view;
  }

  /**
   * Clears exactly the fields that bind set, in the same order, and does nothing to the views
   * themselves.
   */
  @Override
  public void unbind(T target) {
    target.mToolbar = null;
    target.fab = null;
    target.fabMap = null;
    target.fabAdd = null;
    target.search = null;
    target.startLocation = null;
    target.destinationLocation = null;
    target.toolbarSuccess = null;
    target.toolbarSuccessText = null;
    target.pb = null;
    target.lv = null;
    target.tripRefreshLayout = null;
    target.mResultTextView = null;
  }
}
