package com.brivebex;

import android.view.View;
import android.widget.Button;

import b.a_2;

public class TripMapViewActivity$$ViewBinder<T extends TripMapViewActivity> implements a_2.b_2<T> {
    @Override
    public void bind(a_2.a_3 finder, T target, Object source) {
        View view;
        view = (View) finder.a(source, R.id.book, "field 'mBook'");
        // The view found under R.id.book is cast to Button, so that id must refer to a Button.
        target.mBook = (Button) finder.a(view, R.id.book, "field 'mBook'");
    }

    @Override
    public void unbind(T target) {
        // Drops the activity's reference to the button view.
        target.mBook = null;
    }
}
