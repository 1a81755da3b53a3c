/*
 * Wires a StartEndPointFragment's layout views to its fields by resource id, and unbind nulls them
 * again. The start and destination views are looked up as optional, so a layout without them
 * leaves those fields null. The approve checkbox is required, and if it is missing bind fails with
 * a message naming the field.
 */
package com.brivebex.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.brivebex.R;

public class StartEndPointFragment$$ViewBinder<T extends StartEndPointFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.start_point, null);
    target.startLocation = finder.castView(view, R.id.start_point, "field 'startLocation'");
    view = finder.findOptionalView(source, R.id.destination, null);
    target.destinationLocation = finder.castView(view, R.id.destination, "field 'destinationLocation'");
    view = finder.findRequiredView(source, R.id.approve, "field 'approve'");
    target.approve = finder.castView(view, R.id.approve, "field 'approve'");
  }

  @Override public void unbind(T target) {
    target.startLocation = null;
    target.destinationLocation = null;
    target.approve = null;
  }
}
