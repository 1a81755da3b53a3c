/*
 * Binds the trip map screen's book button to its activity field when views are attached and clears
 * it again on unbind.
 */
package com.brivebex;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

public class TripMapViewActivity$$ViewBinder<T extends TripMapViewActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.book, "field 'mBook'");
        target.mBook = (Button) finder.castView(view, R.id.book, "field 'mBook'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the field drops the button reference held by the activity.
        target.mBook = null;
    }
}
