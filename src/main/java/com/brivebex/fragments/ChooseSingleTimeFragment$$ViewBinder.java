/*
 * Binds ChooseSingleTimeFragment's views. bind looks up four required views in the source by
 * resource id, casts each to its widget type and stores it in the target's package-private field.
 * unbind sets the same four fields back to null, so the fragment holds no view references after
 * its view is released.
 */
package com.brivebex.fragments;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.brivebex.R;

public class ChooseSingleTimeFragment$$ViewBinder<T extends com.brivebex.fragments.ChooseSingleTimeFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with the given field text when the id is missing from the inflated
    // layout, and castView fails when the view has a different type, so fragment_choose_single
    // must hold all four ids with matching widget types.
    target.mDateEditText = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.dateEditText, "field 'mDateEditText'"), R.id.dateEditText, "field 'mDateEditText'");
    target.mHourEditText = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.hourEditText, "field 'mHourEditText'"), R.id.hourEditText, "field 'mHourEditText'");
    target.mShowDropdown = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.showTimeDropdown, "field 'mShowDropdown'"), R.id.showTimeDropdown, "field 'mShowDropdown'");
    target.mWaitTime = (AutoCompleteTextView) finder.castView((View) finder.findRequiredView(source, R.id.waitTimeEditText, "field 'mWaitTime'"), R.id.waitTimeEditText, "field 'mWaitTime'");
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the fields that bind set; any field added to bind needs a matching line here.
    target.mDateEditText = null;
    target.mHourEditText = null;
    target.mShowDropdown = null;
    target.mWaitTime = null;
  }
}
