package com.brivebex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.brivebex.R;
import com.brivebex.TripsActivity;
import com.brivebex.model.Trip;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * The trip list of TripsActivity, one map_trip_item row per trip with the same content as the rows
 * of the map screen. Rows fly in through GNowListAdapter.
 */
public class TripAdapter extends GNowListAdapter {

    public TripAdapter(Context context, TripsActivity listener, ArrayList<Trip> objects) {
        super(context, listener, objects);
    }

    @Override
    public Trip getItem(int position) {
        return (Trip) super.getItem(position);
    }

    /**
     * items is the list this adapter already shows: TripsActivity appends a page to it, or
     * clears and refills it, before calling. So nothing is copied; the fixed count is taken again
     * and the rows past the new end lose their animation marks, so rows that later take those
     * positions fly in again. The list may have shrunk.
     */
    public void addMoreItems(ArrayList<Trip> items) {
        tripItems = items;
        size = items.size();
        for (int i = positionsMapper.size() - 1; i >= 0; i--) {
            if (positionsMapper.keyAt(i) >= size) {
                positionsMapper.removeAt(i);
            }
        }
        if (previousPostition >= size) {
            previousPostition = size - 1;
        }
        notifyDataSetChanged();
    }

    @Override
    protected View getRowView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;
        // Views are looked up only when a row is first inflated; later binds reuse the holder.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.map_trip_item, parent, false);
            holder = new ViewHolder();
            holder.route = (TextView) view.findViewById(R.id.route);
            holder.startTime = (TextView) view.findViewById(R.id.start_time);
            holder.price = (TextView) view.findViewById(R.id.price);
            holder.freeSpace = (TextView) view.findViewById(R.id.freespace);
            holder.userName = (TextView) view.findViewById(R.id.display_name);
            holder.profilePicture = (CircleImageView) view.findViewById(R.id.profile_picture);
            holder.responseRate = (TextView) view.findViewById(R.id.user_response_rating);
            holder.age = (TextView) view.findViewById(R.id.age);
            holder.rate = (TextView) view.findViewById(R.id.rate);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Trip trip = getItem(position);
        holder.route.setText(trip.getLocation());
        holder.startTime.setText(trip.getStartTime());
        holder.freeSpace.setText(context.getResources().getString(R.string.free_space) + " " + trip.getFreeSpaces());
        // The price colour follows coast_color; the text colour from the layout stands for any
        // other value.
        holder.price.setText(trip.getPrice().intValue() + "դ.");
        if (trip.getCoastColor().equals("orange"))
            holder.price.setTextColor(context.getResources().getColor(R.color.orange));
        else if (trip.getCoastColor().equals("green"))
            holder.price.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        else if (trip.getCoastColor().equals("red"))
            holder.price.setTextColor(context.getResources().getColor(R.color.red));

        holder.userName.setText(trip.getUserName());
        // Rate 95 and time "1 hour" give "95%, 1 hour"; either one alone is shown by itself.
        String reponseInfo = null;
        if (trip.getAvgResponseRate() != null) {
            reponseInfo = trip.getAvgResponseRate() + "%";
        }
        if (trip.getAvgResponseTime() != null) {
            if (reponseInfo != null) {
                reponseInfo = reponseInfo + ", " + trip.getAvgResponseTime();
            } else {
                reponseInfo = trip.getAvgResponseTime();
            }
        }
        if (reponseInfo == null) {
            holder.responseRate.setVisibility(View.GONE);
        } else {
            holder.responseRate.setVisibility(View.VISIBLE);
            holder.responseRate.setText(reponseInfo);
        }

        // A missing age arrives as the text "null".
        if (!trip.getAge().equalsIgnoreCase("null")) {
            holder.age.setText(trip.getAge() + " տ.");
        } else holder.age.setText("");

        // A rating of 0 counts as no rating and hides the view.
        if (trip.getRating() != 0) {
            holder.rate.setVisibility(View.VISIBLE);
            holder.rate.setText(String.valueOf(trip.getRating()));
        } else holder.rate.setVisibility(View.GONE);

        Picasso.with(context).load(trip.getProfilePicture()).fit().placeholder(R.mipmap.profile_picture).into(holder.profilePicture);
        return view;
    }

    static class ViewHolder {
        private TextView route;
        private TextView startTime;
        private TextView price;
        private TextView freeSpace;
        private TextView userName;
        private CircleImageView profilePicture;
        private TextView responseRate;
        private TextView age;
        private TextView rate;
    }
}
