/*
 * Wires the map trips activity's toolbar and recycler view to the views with ids toolbar and
 * recycler_view: bind looks each one up as required and casts it, and unbind clears both.
 */
package com.brivebex;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

public class MapTripsActivity$$ViewBinder<T extends com.brivebex.MapTripsActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The quoted field name goes only into the finder's error message when a view is missing.
    target.mToolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
    target.mRecyclerView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'"), R.id.recycler_view, "field 'mRecyclerView'");

  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mRecyclerView = null;

  }
}
