package com.brivebex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivebex.R;
import com.brivebex.model.MyTrip;
import com.brivebex.util.Util;

import java.util.ArrayList;

/**
 * The current user's own trips, one my_trip_item row each, with the trip's state as a coloured
 * label. The list is the caller's own, so rows the caller adds show after notifyDataSetChanged.
 */
public class MyTripsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<MyTrip> myTrips;

    public MyTripsAdapter(Context context, ArrayList<MyTrip> myTrips) {
        this.mContext = context;
        this.myTrips = myTrips;
    }

    @Override
    public int getCount() {
        return myTrips.size();
    }

    @Override
    public MyTrip getItem(int position) {
        return myTrips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;
        // Views are looked up only when a row is first inflated; later binds reuse the holder.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.my_trip_item, parent, false);
            holder = new ViewHolder();
            holder.route = (TextView) view.findViewById(R.id.route);
            holder.startTime = (TextView) view.findViewById(R.id.start_time);
            holder.price = (TextView) view.findViewById(R.id.price);
            holder.freeSpace = (TextView) view.findViewById(R.id.freespace);
            holder.status = (TextView) view.findViewById(R.id.status);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        MyTrip item = getItem(position);
        holder.route.setText(item.getLocation());
        holder.startTime.setText(item.getStartTime());
        holder.price.setText(item.getPrice().intValue() + "դ.");
        holder.freeSpace.setText(mContext.getResources().getString(R.string.free_space) + " " + item.getFreeSpaces());
        // The state text, its colour and the label background all come from the state string,
        // e.g. "active" shows "Ակտիվ" in green on the accepted background.
        holder.status.setText(Util.getStatus(item.getState()));
        holder.status.setTextColor(mContext.getResources().getColor(Util.getStatusColor(item.getState())));
        holder.status.setBackgroundResource(Util.getBackroundColor(item.getState()));
        return view;
    }

    static class ViewHolder {
        private TextView route;
        private TextView startTime;
        private TextView price;
        private TextView freeSpace;
        private TextView status;
    }
}
