/*
 * Binds CityFragment's two buttons and its grid by resource id, casting each to its widget type.
 * unbind sets those three fields back to null once the view is released.
 */
package com.brivebex.fragments;

import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.brivebex.R;

public class CityFragment$$ViewBinder<T extends com.brivebex.fragments.CityFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.search = (AppCompatButton) finder.castView((View) finder.findRequiredView(source, R.id.search, "field 'search'"), R.id.search, "field 'search'");
    target.addTrip = (AppCompatButton) finder.castView((View) finder.findRequiredView(source, R.id.add_trip, "field 'addTrip'"), R.id.add_trip, "field 'addTrip'");
    // The GridView is stored in the field named mRecyclerView under id masonry_grid;
    // findRequiredView fails if city_fragment lacks that id.
    target.mRecyclerView = (GridView) finder.castView((View) finder.findRequiredView(source, R.id.masonry_grid, "field 'mRecyclerView'"), R.id.masonry_grid, "field 'mRecyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.search = null;
    target.addTrip = null;
    target.mRecyclerView = null;
  }
}
