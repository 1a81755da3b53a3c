/*
 * Wires SearchActivity's five view fields to their layout views and clears them again. bind looks
 * up each id as a required view in the source, casts it to the field's declared type and assigns
 * it. unbind sets the same five fields to null, so the activity must not use them after unbinding.
 */
package com.brivebex;

import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

public class SearchActivity$$ViewBinder<T extends SearchActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when the id is absent, and the quoted text names the field in
        // that error.
        view = finder.findRequiredView(source, R.id.place_autocomplete_search_input, "field 'search'");
        target.search = finder.castView(view, R.id.place_autocomplete_search_input, "field 'search'");
        view = finder.findRequiredView(source, R.id.place_autocomplete_clear_button, "field 'clear'");
        target.clear = finder.castView(view, R.id.place_autocomplete_clear_button, "field 'clear'");
        view = finder.findRequiredView(source, R.id.ok, "field 'ok'");
        target.ok = finder.castView(view, R.id.ok, "field 'ok'");
        view = finder.findRequiredView(source, R.id.place_autocomplete_search_button, "field 'placeSearchbutton'");
        target.placeSearchbutton = finder.castView(view, R.id.place_autocomplete_search_button, "field 'placeSearchbutton'");
        view = finder.findRequiredView(source, R.id.follow_current_location_button, "field 'followCurrentLocationButton'");
        target.followCurrentLocationButton = finder.castView(view, R.id.follow_current_location_button, "field 'followCurrentLocationButton'");
    }

    @Override
    public void unbind(T target) {
        target.search = null;
        target.clear = null;
        target.ok = null;
        target.placeSearchbutton = null;
        target.followCurrentLocationButton = null;
    }
}
