/*
 * Feeds a list of Review objects to a list view, one row per review, reusing row views through a
 * tag-held ViewHolder. Each row shows the reviewer's first name with a relative age, the review
 * text, an avatar and a star rating.
 */
package com.brivebex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.brivebex.R;
import com.brivebex.model.Review;
import com.brivebex.util.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class UserReviewsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Review> reviewsArray;

    public UserReviewsAdapter(Context context, ArrayList<Review> reviewsArray) {
        // The empty list made here is replaced right away, so the adapter keeps a reference to the
        // caller's list.
        this.reviewsArray = new ArrayList<>();
        this.mContext = context;
        this.reviewsArray = reviewsArray;
    }

    @Override
    public int getCount() {
        return reviewsArray.size();
    }

    @Override
    public Review getItem(int position) {
        return reviewsArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;
        final Review item = getItem(position);
        // Inflates and caches views only when no row is given for reuse; a reused row supplies its
        // holder from the tag.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.user_reviews_row, parent, false);
            holder = new ViewHolder();
            holder.userName = (TextView) view.findViewById(R.id.userName);
            holder.body = (TextView) view.findViewById(R.id.body);
            holder.userAvatar  = (CircleImageView) view.findViewById(R.id.userAvatar);
            holder.ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The name is followed by the elapsed time from Util.distanceTime and the "ago" string.
        holder.userName.setText(item.getFirstName()+" " + Util.distanceTime(item.getCreatedAt(),mContext)+" "
                +mContext.getResources().getString(R.string.ago));
        holder.body.setText(item.getDescription());
        Picasso.with(mContext).load(item.getPicturePath()).placeholder(R.mipmap.profile_picture).into(holder.userAvatar);
        // intValue drops the fraction, e.g. a rating of 4.7 shows 4 stars.
        holder.ratingBar.setRating(item.getRating().intValue());
        return view;
    }

    static class ViewHolder {
        private TextView userName;
        private TextView body;
        private RatingBar ratingBar;
        private CircleImageView userAvatar;
    }

}
