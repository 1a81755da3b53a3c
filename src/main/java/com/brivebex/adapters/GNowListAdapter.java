/*
 * Adds a one-time fly-in animation to rows of a Trip list: subclasses build each row in
 * getRowView, and getAnimatedView animates it the first time its position is shown while scrolling
 * down. The animation length comes from the scroll speed TripsActivity reports, and
 * positionsMapper together with previousPostition from the base class let each position animate
 * once.
 */
package com.brivebex.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.brivebex.TripsActivity;
import com.brivebex.model.Trip;

import java.util.ArrayList;

public abstract class GNowListAdapter extends GenericBaseAdapter {


    public GNowListAdapter(Context context, TripsActivity listener, ArrayList<Trip> objects) {
        super(context, listener, objects);
    }

    @Override
    protected void defineInterpolator() {
        // Called from the base constructor, so it runs before this class's constructor body.
        interpolator = new DecelerateInterpolator();
    }

    @Override
    protected View getAnimatedView(int position, View convertView, ViewGroup parent) {
        rowView = getRowView(position, convertView, parent);

        //check animation showed
        if (null != rowView && !positionsMapper.get(position) && position > previousPostition) {

            speed = scrollListener.getSpeed();

            // Duration is 15000 / speed ms, capped at 1000: speed 30 gives 500 ms, speed 10 gives
            // 1500 and is capped to 1000, and any speed below 1 truncates to 0 and takes the
            // default 1000.
            animDuration = (int) speed == 0 ? ANIM_DEFAULT_SPEED : (long) (1 / speed * 15000);
            if (animDuration > ANIM_DEFAULT_SPEED) animDuration = ANIM_DEFAULT_SPEED;

            previousPostition = position;

            //set initial translation of bounds of animated view
            rowView.setTranslationY(height);

            //set initial pivot and initial alpha of animated view
            rowView.setPivotX(width / 2);
            rowView.setPivotY(height / 2);
            rowView.setAlpha(0);

            //init animated view translation, rotation depending position
            if (position % 2 == 0) {
                rowView.setTranslationX(-(width / 1.2f));
                rowView.setRotation(50);
            } else {
                rowView.setTranslationX(width / 1.2f);
                rowView.setRotation(-50);
            }

            //start the entry animation
            rowView.animate()
                    .rotation(0)
                    .translationX(0)
                    .translationY(0)
                    .setDuration(animDuration)
                    .alpha(1.0f)
                    .setInterpolator(interpolator)
                    .setStartDelay(500)
                    .start();

            //save flag
            positionsMapper.put(position, true);
        }
        return rowView;
    }

    protected abstract View getRowView(int position, View convertView, ViewGroup parent);
}
