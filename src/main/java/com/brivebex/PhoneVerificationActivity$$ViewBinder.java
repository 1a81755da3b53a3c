/*
 * Binds PhoneVerificationActivity's toolbar, code spinner, number field and verify button by id,
 * routes button clicks to onVerifyClick, and sets the four fields to null on unbind.
 */
package com.brivebex;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PhoneVerificationActivity$$ViewBinder<T extends PhoneVerificationActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.mToolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
    // The spinner's selected position later indexes codesArray in the activity.
    target.mNumberropdown = finder.castView(finder.findRequiredView(source, R.id.numberDropDown, "field 'mNumberropdown'"), R.id.numberDropDown, "field 'mNumberropdown'");
    target.mNumberVerifyField = finder.castView(finder.findRequiredView(source, R.id.numberVerify, "field 'mNumberVerifyField'"), R.id.numberVerify, "field 'mNumberVerifyField'");
    View view;
    view = finder.findRequiredView(source, R.id.verifyNumberButton, "field 'mVerifyNumber' and method 'onVerifyClick'");
    target.mVerifyNumber = finder.castView(view, R.id.verifyNumberButton, "field 'mVerifyNumber'");
    // ButterKnife's debouncing listener ignores further clicks until the main thread has handled
    // the current one. A fast double tap therefore calls onVerifyClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View originalView) {
        target.onVerifyClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mToolbar = null;
    target.mNumberropdown = null;
    target.mNumberVerifyField = null;
    target.mVerifyNumber = null;
  }
}
