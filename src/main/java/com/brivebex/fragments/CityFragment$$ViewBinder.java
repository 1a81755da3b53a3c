package com.brivebex.fragments;

import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.GridView;

import b.a_2;

import com.brivebex.R;

/**
 * Sets search, addTrip and mRecyclerView from their layout ids.
 */
public class CityFragment$$ViewBinder<T extends com.brivebex.fragments.CityFragment> implements a_2.b_2<T> {
  @Override
  public void bind(final a_2.a_3 finder, final T target, Object source) {
    target.search = (AppCompatButton) finder.a((View) finder.a(source, R.id.search, "field 'search'"), R.id.search, "field 'search'");
    target.addTrip = (AppCompatButton) finder.a((View) finder.a(source, R.id.add_trip, "field 'addTrip'"), R.id.add_trip, "field 'addTrip'");
    target.mRecyclerView = (GridView) finder.a((View) finder.a(source, R.id.masonry_grid, "field 'mRecyclerView'"), R.id.masonry_grid, "field 'mRecyclerView'");
  }

  @Override
  public void unbind(T target) {
    // Clears the same three fields that bind set.
    target.search = null;
    target.addTrip = null;
    target.mRecyclerView = null;
  }
}
