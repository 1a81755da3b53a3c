/*
 * Binds the four toggle buttons of the restrictions layout to RestrictionsFragment's
 * package-private fields by resource id, and nulls them in unbind.
 * RestrictionsFragment.onCreateView triggers bind through ButterKnife.bind after inflating the
 * layout.
 */
package com.brivebex.fragments;

import android.view.View;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.brivebex.R;

public class RestrictionsFragment$$ViewBinder<T extends RestrictionsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * All four lookups are required, so the layout must contain every one of these ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.petToggle = (ToggleButton) finder.castView((View) finder.findRequiredView(source, R.id.petToggle, "field 'petToggle'"), R.id.petToggle, "field 'petToggle'");
    target.smokeToggle = (ToggleButton) finder.castView((View) finder.findRequiredView(source, R.id.smokeToggle, "field 'smokeToggle'"), R.id.smokeToggle, "field 'smokeToggle'");
    target.baggageToggle = (ToggleButton) finder.castView((View) finder.findRequiredView(source, R.id.baggageToggle, "field 'baggageToggle'"), R.id.baggageToggle, "field 'baggageToggle'");
    target.foodToggle = (ToggleButton) finder.castView((View) finder.findRequiredView(source, R.id.foodToggle, "field 'foodToggle'"), R.id.foodToggle, "field 'foodToggle'");
  }

  /**
   * Once this runs, the fragment's addOption would find null toggles.
   */
  @Override public void unbind(T target) {
    target.petToggle = null;
    target.smokeToggle = null;
    target.baggageToggle = null;
    target.foodToggle = null;
  }
}
