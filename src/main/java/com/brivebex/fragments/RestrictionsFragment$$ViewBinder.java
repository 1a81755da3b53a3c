package com.brivebex.fragments;

import android.view.View;
import android.widget.ToggleButton;

import b.a_2;

import com.brivebex.R;

/**
 * Sets the four toggle members directly, so they must stay package-private in
 * RestrictionsFragment, with names matching these assignments.
 */
public class RestrictionsFragment$$ViewBinder<T extends RestrictionsFragment> implements a_2.b_2<T> {
  @Override public void bind(final a_2.a_3 finder, final T target, Object source) {
    target.petToggle = (ToggleButton) finder.a((View) finder.a(source, R.id.petToggle, "field 'petToggle'"), R.id.petToggle, "field 'petToggle'");
    target.smokeToggle = (ToggleButton) finder.a((View) finder.a(source, R.id.smokeToggle, "field 'smokeToggle'"), R.id.smokeToggle, "field 'smokeToggle'");
    target.baggageToggle = (ToggleButton) finder.a((View) finder.a(source, R.id.baggageToggle, "field 'baggageToggle'"), R.id.baggageToggle, "field 'baggageToggle'");
    target.foodToggle = (ToggleButton) finder.a((View) finder.a(source, R.id.foodToggle, "field 'foodToggle'"), R.id.foodToggle, "field 'foodToggle'");
  }

  /**
   * Nulls every toggle set in bind, so addOption would throw if it ran after this.
   */
  @Override public void unbind(T target) {
    target.petToggle = null;
    target.smokeToggle = null;
    target.baggageToggle = null;
    target.foodToggle = null;
  }
}
