package com.brivebex.fragments;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import b.a_2;

import com.brivebex.R;

/**
 * Assigns the fragment's four view fields from their layout ids; each string names the field being
 * set.
 */
public class ChooseSingleTimeFragment$$ViewBinder<T extends com.brivebex.fragments.ChooseSingleTimeFragment> implements a_2.b_2<T> {
  @Override
  public void bind(final a_2.a_3 finder, final T target, Object source) {
    target.mDateEditText = (EditText) finder.a((View) finder.a(source, R.id.dateEditText, "field 'mDateEditText'"), R.id.dateEditText, "field 'mDateEditText'");
    target.mHourEditText = (EditText) finder.a((View) finder.a(source, R.id.hourEditText, "field 'mHourEditText'"), R.id.hourEditText, "field 'mHourEditText'");
    target.mShowDropdown = (LinearLayout) finder.a((View) finder.a(source, R.id.showTimeDropdown, "field 'mShowDropdown'"), R.id.showTimeDropdown, "field 'mShowDropdown'");
    target.mWaitTime = (AutoCompleteTextView) finder.a((View) finder.a(source, R.id.waitTimeEditText, "field 'mWaitTime'"), R.id.waitTimeEditText, "field 'mWaitTime'");
  }

  @Override
  public void unbind(T target) {
    // Sets the same four fields back to null, so the fragment sees null for them after unbind.
    target.mDateEditText = null;
    target.mHourEditText = null;
    target.mShowDropdown = null;
    target.mWaitTime = null;
  }
}
