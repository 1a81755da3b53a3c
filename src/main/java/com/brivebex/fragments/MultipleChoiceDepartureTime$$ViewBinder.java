/*
 * Wires MultipleChoiceDepartureTime's view fields to its inflated layout. bind looks up each
 * required view by id, casts it to the field's type and assigns it, and unbind sets the same
 * fields back to null.
 */
package com.brivebex.fragments;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.brivebex.R;

public class MultipleChoiceDepartureTime$$ViewBinder<T extends MultipleChoiceDepartureTime> implements ButterKnife.ViewBinder<T> {
  /**
   * Both calls take the field's name, so a missing view or a wrong type is reported against that
   * field. The fields are assigned directly, so they cannot be private in the target.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mDepartureHour = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.departureHour, "field 'mDepartureHour'"),
        R.id.departureHour, "field 'mDepartureHour'");
    target.mComebackHour = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.comeBackHour, "field 'mComebackHour'"),
        R.id.comeBackHour, "field 'mComebackHour'");
    target.mComeBackCheckBox = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.needComeBack, "field 'mComeBackCheckBox'"),
        R.id.needComeBack, "field 'mComeBackCheckBox'");
    target.mComeBackHourLayout = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.comeBackHourLayout,
        "field 'mComeBackHourLayout'"), R.id.comeBackHourLayout, "field 'mComeBackHourLayout'");
    target.mWaitTime = (AutoCompleteTextView) finder.castView((View) finder.findRequiredView(source, R.id.waitTimeEditText, "field 'mWaitTime'"),
        R.id.waitTimeEditText, "field 'mWaitTime'");
  }

  /**
   * Clears every field bound above so the target no longer holds the views.
   */
  @Override public void unbind(T target) {
    target.mDepartureHour = null;
    target.mComebackHour = null;
    target.mComeBackCheckBox = null;
    target.mComeBackHourLayout = null;
    target.mWaitTime = null;
  }
}
