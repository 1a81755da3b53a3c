/*
 * Binds the four car-entry views of ChooseCarFragment from a source view and later clears them.
 * bind looks up each id with findRequiredView, then casts it to the field's widget type with
 * castView, so a missing or wrongly typed view fails at bind time and names the field. unbind
 * nulls the same four fields.
 */
package com.brivebex.fragments;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.brivebex.R;

public class ChooseCarFragment$$ViewBinder<T extends ChooseCarFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.carBrand, "field 'carBrand'");
        target.carBrand = (AutoCompleteTextView) finder.castView(view, R.id.carBrand, "field 'carBrand'");
        view = (View) finder.findRequiredView(source, R.id.carModel, "field 'carModel'");
        target.carModel = (AutoCompleteTextView) finder.castView(view, R.id.carModel, "field 'carModel'");
        view = (View) finder.findRequiredView(source, R.id.carYear, "field 'carYear'");
        target.carYear = (AutoCompleteTextView) finder.castView(view, R.id.carYear, "field 'carYear'");
        // Unlike the other three fields, whose ids match their names, carNumber maps to the
        // car_number id.
        view = (View) finder.findRequiredView(source, R.id.car_number, "field 'carNumber'");
        target.carNumber = (EditText) finder.castView(view, R.id.car_number, "field 'carNumber'");
    }

    @Override
    public void unbind(T target) {
        target.carBrand = null;
        target.carModel = null;
        target.carYear = null;
        target.carNumber = null;
    }
}
