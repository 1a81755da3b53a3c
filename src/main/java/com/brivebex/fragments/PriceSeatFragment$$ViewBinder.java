/*
 * Binds the seven views of the price-and-seat layout to PriceSeatFragment's package-private fields
 * by resource id, and clears them again in unbind. PriceSeatFragment.onCreateView triggers bind
 * through ButterKnife.bind, right after inflating the layout. The fragment's click handling and
 * price text read these fields afterwards.
 */
package com.brivebex.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brivebex.R;

public class PriceSeatFragment$$ViewBinder<T extends PriceSeatFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so the inflated layout must contain all seven ids. The quoted field
   * description is only the label used when a required view cannot be found or cast.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mAddSeat = (Button) finder.castView((View) finder.findRequiredView(source, R.id.addSeat, "field 'mAddSeat'"), R.id.addSeat, "field 'mAddSeat'");
    target.mRemoveSeat = (Button) finder.castView((View) finder.findRequiredView(source, R.id.removeSeat, "field 'mRemoveSeat'"), R.id.removeSeat, "field 'mRemoveSeat'");
    target.mAddMoney = (Button) finder.castView((View) finder.findRequiredView(source, R.id.addMoney, "field 'mAddMoney'"), R.id.addMoney, "field 'mAddMoney'");
    // The id spelling removeMOney must match the case label in PriceSeatFragment.onClick, or the
    // price-decrease button will do nothing there.
    target.mRemoveMoney = (Button) finder.castView((View) finder.findRequiredView(source, R.id.removeMOney, "field 'mRemoveMoney'"), R.id.removeMOney, "field 'mRemoveMoney'");
    target.mMoneyField = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.moneyPerClient, "field 'mMoneyField'"), R.id.moneyPerClient, "field 'mMoneyField'");
    target.mSeatCount = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.seatCount, "field 'mSeatCount'"), R.id.seatCount, "field 'mSeatCount'");
    target.mPaymentInfoView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.paymentInfoView, "field 'mPaymentInfoView'"), R.id.paymentInfoView, "field 'mPaymentInfoView'");
  }

  /**
   * After this runs, every bound field is null, so the fragment's click handler and price refresh
   * must not run until bind runs again.
   */
  @Override public void unbind(T target) {
    target.mAddSeat = null;
    target.mRemoveSeat = null;
    target.mAddMoney = null;
    target.mRemoveMoney = null;
    target.mMoneyField = null;
    target.mSeatCount = null;
    target.mPaymentInfoView = null;
  }
}
