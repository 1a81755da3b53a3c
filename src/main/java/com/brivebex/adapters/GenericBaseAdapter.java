/*
 * Holds a list of Trip objects for a ListView along with the state its animating subclasses share:
 * screen size, an interpolator, the last animated position, a per-position flag map and the
 * scroll-speed source. getView hands every row to the subclass's getAnimatedView, and the
 * constructor calls defineInterpolator last so the interpolator exists before any row is drawn.
 */
package com.brivebex.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;

import com.brivebex.TripsActivity;
import com.brivebex.model.Trip;

import java.util.ArrayList;

public abstract class GenericBaseAdapter extends BaseAdapter {

    /**
     * Longest and default entry animation length, in milliseconds.
     */
    protected static final long ANIM_DEFAULT_SPEED = 1000l;

    protected Context context;
    protected ArrayList<Trip> tripItems;
    protected TripsActivity scrollListener;
    protected Interpolator interpolator;
    protected int previousPostition;
    protected int width, height;
    protected long animDuration;
    protected double speed;
    /**
     * Counted once in the constructor and returned by getCount, so items added to tripItems later
     * are not shown unless size is updated.
     */
    protected int size;
    protected SparseBooleanArray positionsMapper;

    protected View rowView;

    protected GenericBaseAdapter(Context context, TripsActivity listener,
                              ArrayList<Trip> objects) {
        super();
        this.context = context;
        this.scrollListener = listener;
        this.tripItems = objects;

        // A null list leaves size at 0, giving an empty adapter.
        if (objects != null) {
            size = objects.size();
        }

        // Starting at -1 lets position 0 pass the position > previousPostition check in the
        // animating subclass.
        this.previousPostition = -1;
        this.positionsMapper = new SparseBooleanArray(size);

        //get max height and max width for translate and other properties animation
        if (null != context) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Display width and height in pixels serve as the offsets and pivots of the entry
            // animation.
            width = wm.getDefaultDisplay().getWidth();
            height = wm.getDefaultDisplay().getHeight();
        }
        // Runs the subclass override before the subclass's own field initializers and constructor
        // body.
        defineInterpolator();
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when the list is null or the position is past the
        // counted size.
        return null != tripItems && position < size ? tripItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the trip in it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getAnimatedView(position, convertView, parent);
    }

    protected abstract void defineInterpolator();

    protected abstract View getAnimatedView(int position, View convertView, ViewGroup parent);
}
