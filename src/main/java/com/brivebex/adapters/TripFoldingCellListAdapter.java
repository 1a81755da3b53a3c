/*
 * Binds a list of Trip objects to FoldingCell rows, each with a folded summary face and an
 * unfolded detail face filled from the same trip. getView inflates or recycles a cell, restores
 * its fold state from unfoldedIndexes and copies the trip's fields into the views cached by
 * ViewHolder. The fold set changes only through registerFold, registerUnfold and registerToggle,
 * and getView reads it back whenever a cell is reused. Click handlers are attached once per
 * ViewHolder and act on whatever trip the holder was last bound to, leading to login, phone
 * verification, booking, map, trip info or profile screens.
 */
package com.brivebex.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ramotion.foldingcell.FoldingCell;
import com.brivebex.LoginActivity;
import com.brivebex.PhoneVerificationActivity;
import com.brivebex.ProfileActivity;
import com.brivebex.R;
import com.brivebex.TripInfoActivity;
import com.brivebex.TripMapViewActivity;
import com.brivebex.TripsCityListActivity;
import com.brivebex.model.Trip;
import com.brivebex.util.Util;

import navigator.Navigator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashSet;

public class TripFoldingCellListAdapter extends ArrayAdapter<Trip> {
    // ArrayList: листы рейсов
    private ArrayList<Trip> tripList;

    /**
     * Typed as TripsCityListActivity rather than a plain Context because the book button writes
     * its freeSpaceCount field and calls its bookTrip method.
     */
    private TripsCityListActivity context = null;

    // сет индексов, сколько было раскладывается ячеек
    private HashSet<Integer> unfoldedIndexes = new HashSet<>();

    /**
     * The same list is handed to the base ArrayAdapter, which supplies the row count, and kept in
     * tripList for getItem. Resource id 0 is never used for inflation because getView inflates its
     * own layout.
     */
    public TripFoldingCellListAdapter(TripsCityListActivity context, ArrayList<Trip> objects) {
        super(context, 0, objects);
        this.context = context;
        tripList = objects;
    }

    @Override
    public Trip getItem(int position) {
        // Reads tripList directly, the same list object the base class was given, so positions
        // match the count the base class reports.
        return tripList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // получаем лист итема, который представляет текуюю ячейку
        final Trip item = getItem(position);

        // Ячейка: уже ли сложено или нет мы проверяем
        FoldingCell cell = (FoldingCell) convertView;

        final ViewHolder holder;
        // A null convertView means there is no cell to reuse: one is inflated, its holder built
        // and stored as the tag. Only reused cells get their fold state applied here, so a freshly
        // inflated cell keeps the layout's initial state.
        if (cell == null) {
            cell = (FoldingCell) LayoutInflater.from(getContext()).inflate(R.layout.trips_float_cell, parent, false);
            // Library arguments: a 1000 ms animation, a gray back side and 3 additional flips.
            cell.initialize(1000, Color.GRAY, 3);
            holder = new ViewHolder(cell);
            cell.setTag(holder);
        } else {
            // A reused cell may have been folded or unfolded for a different position, so its
            // state is reset from the set. Passing true skips the animation, so rows scrolling
            // into view don't animate.
            if (unfoldedIndexes.contains(position)) cell.unfold(true);
            else cell.fold(true);

            holder = (ViewHolder) cell.getTag();
        }
        // Reassigned on every bind because the click listeners are created once, in the ViewHolder
        // constructor, and read this field only at click time. Without it, a reused cell would
        // book or open the trip it showed before.
        holder.trip = tripList.get(position);

        // The same suffixed price text goes to the folded face here and to infoPrice on the
        // unfolded face.
        holder.price.setText(item.getPrice() + "դ");
        holder.time.setText(item.getTime());
        holder.date.setText(item.getDate());
        holder.fromAddress.setText(item.getStartLocationLocality());
        holder.toAddress.setText(item.getEndLocationLocality());
        holder.freePlacesCount.setText(item.getFreeSpaces());
        holder.car.setText(item.getCar());
        holder.headerLocation.setText(item.getLocation());
        holder.infoPrice.setText(item.getPrice()+"դ");
        // The placeholder image stays in the avatar until Picasso finishes loading the trip
        // owner's picture.
        Picasso.with(context).load(item.getProfilePicture()).placeholder(R.mipmap.profile_picture).fit().into(holder.contentAvatar);
        holder.ownerName.setText(item.getUserName());
        // The route map is an image fetched from a URL that Util.getGoogleMapUrl builds from the
        // start and end coordinates; fit() scales it to the view's size.
        Picasso.with(context).load(Util.getGoogleMapUrl(item.getStartLatitude(),
                item.getStart_longitude(), item.getEndLatitude(),
                item.getEndLongitude(), context)).fit().into(holder.mapImage);
        holder.tripTime.setText(item.getTime());
        holder.tripDate.setText(item.getDate());
        holder.tripFrom.setText(item.getStartLocationLocality());
        holder.tripTo.setText(item.getEndLocationLocality());
        // Each flag picks the crossed-out icon when true and the plain icon when false.
        holder.mBeveragePermission.setImageResource(item.isBeverageNotAllowed()?R.mipmap.no_bag:R.mipmap.bag);
        holder.mFoodPermission.setImageResource(item.isFoodNotAllowed()?R.mipmap.no_eat:R.mipmap.eat);
        holder.mPetPermission.setImageResource(item.isAnimalsNotAllowed()?R.mipmap.no_pet:R.mipmap.pet);
        holder.mSmokePermission.setImageResource(item.isSmokingNotAllowed()?R.mipmap.no_smoke:R.mipmap.smoke);
        holder.freeSpaces.setText(context.getResources().getString(R.string.max_free_space)+" " + item.getFreeSpaces() + " տեղ");
        holder.tripPlaces.setText(item.getFreeSpaces()+" տեղ");
        // Joins response rate and response time, e.g. rate 95 and time "2h" give "95%, 2h"; only a
        // time gives "2h"; only a rate gives "95%".
        String activityText = null;
        if (item.getAvgResponseRate() != null) {
            activityText = item.getAvgResponseRate()+"%";
        }
        if (item.getAvgResponseTime() != null) {
            activityText = (activityText == null ? "" : activityText + ", ") + item.getAvgResponseTime();
        }

        // With neither value present the label is hidden instead of being shown empty.
        if (activityText == null) {
            holder.mActivityText.setVisibility(View.GONE);
        } else {
            holder.mActivityText.setVisibility(View.VISIBLE);
            holder.mActivityText.setText(activityText);
        }
        holder.tripToAddress.setText(item.getEndLocationRoute());
        holder.tripFromAddress.setText(item.getStartLocationRoute());

        // color price field in red, green or orange
        if (item.getCoastColor().equals("orange")) {
            // Only "orange", "green" and "red" are recognised, with green using colorPrimaryDark.
            // Any other value leaves both price colors as they were when the view was last bound.
            holder.infoPrice.setTextColor(context.getResources().getColor(R.color.orange));
            holder.price.setTextColor(context.getResources().getColor(R.color.orange));
        } else if (item.getCoastColor().equals("green")) {
            holder.price.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            holder.infoPrice.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        } else if (item.getCoastColor().equals("red")) {
            holder.price.setTextColor(context.getResources().getColor(R.color.red));
            holder.infoPrice.setTextColor(context.getResources().getColor(R.color.red));
        }


        // A rating of 0 counts as no rating and hides the badge; any other value is shown as its
        // String.valueOf text.
        if (item.getRating() != 0) {
            holder.rate.setVisibility(View.VISIBLE);
            holder.rate.setText(String.valueOf(item.getRating()));
        } else {
            holder.rate.setVisibility(View.GONE);
        }

        return cell;
    }

    /**
     * The set holds list positions, not trip identities. Removing a position that isn't present
     * has no effect.
     */
    public void registerFold(int index) {
        unfoldedIndexes.remove(index);
    }

    /**
     * Flips the stored state for one position, e.g. position 3 absent is added, and the next call
     * for 3 removes it.
     */
    public void registerToggle(int index) {
        if (unfoldedIndexes.contains(index))
            registerFold(index);
        else
            registerUnfold(index);
    }

    /**
     * Being a set, adding an already unfolded position leaves a single entry.
     */
    public void registerUnfold(int index) {
        unfoldedIndexes.add(index);
    }




    /**
     * Caches every view of one inflated cell so getView never repeats the findViewById lookups,
     * and carries the trip that the cell's click handlers act on.
     */
    private class ViewHolder {

        TextView price;
        TextView time;
        TextView date;
        TextView fromAddress;
        TextView toAddress;
        TextView freePlacesCount;
        TextView car;
        TextView headerLocation;
        TextView infoPrice;
        CircleImageView contentAvatar;
        TextView ownerName;
        ImageView mapImage;
        TextView tripTime;
        TextView tripDate;
        TextView tripFrom;
        TextView tripTo;
        TextView freeSpaces;
        TextView mActivityText;
        TextView tripPlaces;
        TextView tripToAddress;
        TextView tripFromAddress;
        TextView book;
        RelativeLayout user;
        LinearLayout tripInfo;
        TextView rate;

        ImageView mBeveragePermission, mFoodPermission, mSmokePermission, mPetPermission;

        // текущий рейс
        public Trip trip;


        /**
         * Besides the lookups, attaches four click listeners; all of them read the trip field at
         * click time.
         */
        public ViewHolder(FoldingCell cell) {
            price = (TextView) cell.findViewById(R.id.title_price);
            time = (TextView) cell.findViewById(R.id.title_time_label);
            date = (TextView) cell.findViewById(R.id.title_date_label);
            fromAddress = (TextView) cell.findViewById(R.id.title_from_address);
            toAddress = (TextView) cell.findViewById(R.id.title_to_address);
            freePlacesCount = (TextView) cell.findViewById(R.id.free_places_count);
            car = (TextView) cell.findViewById(R.id.car);
            headerLocation = (TextView) cell.findViewById(R.id.header_location);
            infoPrice = (TextView) cell.findViewById(R.id.price);
            contentAvatar = (CircleImageView) cell.findViewById(R.id.content_avatar);
            ownerName = (TextView) cell.findViewById(R.id.owner_name);
            mapImage = (ImageView) cell.findViewById(R.id.map_image);
            tripTime = (TextView) cell.findViewById(R.id.trip_time);
            tripDate = (TextView) cell.findViewById(R.id.trip_date);
            tripFrom = (TextView) cell.findViewById(R.id.trip_from);
            tripTo = (TextView) cell.findViewById(R.id.trip_to);
            mBeveragePermission = (ImageView) cell.findViewById(R.id.beveragePermission);
            mFoodPermission = (ImageView) cell.findViewById(R.id.foodPermission);
            mPetPermission = (ImageView) cell.findViewById(R.id.petPermission);
            mSmokePermission = (ImageView) cell.findViewById(R.id.smokePermission);
            freeSpaces = (TextView) cell.findViewById(R.id.free_spaces);
            mActivityText = (TextView)cell.findViewById(R.id.activityText);
            tripPlaces = (TextView)cell.findViewById(R.id.trip_places);
            tripToAddress = (TextView)cell.findViewById(R.id.trip_to_address);
            tripFromAddress = (TextView)cell.findViewById(R.id.trip_from_address);
            book = (TextView) cell.findViewById(R.id.book);
            user = (RelativeLayout) cell.findViewById(R.id.user);
            tripInfo = (LinearLayout) cell.findViewById(R.id.trip_info);
            rate = (TextView) cell.findViewById(R.id.rate);

            book.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // No current user leads to login, an unverified user to phone verification,
                    // and only a verified user reaches booking.
                    if (Util.currentUser == null) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    } else if (!Util.currentUser.is_verified()) {
                        context.startActivity(new Intent(context, PhoneVerificationActivity.class));
                    } else {
                        // getFreeSpaces must hold a decimal integer here, since Integer.parseInt
                        // throws otherwise; the count is stored on the activity before bookTrip is
                        // called.
                        context.freeSpaceCount = Integer.parseInt(trip.getFreeSpaces());
                        context.bookTrip(trip);
                    }
                }
            });

            mapImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The trip itself is passed along by Navigator to the map screen; the info
                    // handler below does the same for the trip info screen.
                    Navigator.from(context).put(trip).start(TripMapViewActivity.class);
                }
            });
            tripInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Navigator.from(context).put(trip).start(TripInfoActivity.class);
                }
            });
            user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The profile screen gets only the owner's id, under the "userId" extra.
                    Intent intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra("userId", trip.getUserId());
                    context.startActivity(intent);
                }
            });
        }
    }
}
