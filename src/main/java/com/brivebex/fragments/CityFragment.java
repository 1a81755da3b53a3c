/*
 * Shows a grid of twelve fixed destination cities with two buttons. The search button opens
 * TripsActivity. The add-trip button checks the signed-in user in Util.currentUser: with no user
 * it opens LoginActivity, with an unverified user it opens PhoneVerificationActivity, and
 * otherwise it opens AddTripActivity with the TRIP_OFTEN trip type.
 */
package com.brivebex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.brivebex.AddTripActivity;
import com.brivebex.LoginActivity;
import com.brivebex.PhoneVerificationActivity;
import com.brivebex.R;
import com.brivebex.TripsActivity;
import com.brivebex.adapters.CityAdapter;
import com.brivebex.model.City;
import com.brivebex.util.Util;

import java.util.ArrayList;

public class CityFragment extends Fragment {

    GridView mRecyclerView;

    AppCompatButton search;

    AppCompatButton addTrip;

    private LayoutInflater inflater;
    /**
     * The list lives as long as the fragment, not its view. loadItems clears it first so that
     * repeated onCreateView calls do not add the cities a second time.
     */
    ArrayList<City> leftItemsList = new ArrayList<>();

    /**
     * Fills leftItemsList with the fixed twelve cities and sets the grid adapter. It uses
     * mRecyclerView, so it must run after the view binding call in onCreateView.
     */
    private void loadItems() {
        leftItemsList.clear();
        leftItemsList.add(new City(R.drawable.gyumri, "Երթուղիններ դեպի Գյումրի", 40.7929026, 43.84649710000008));
        leftItemsList.add(new City(R.drawable.yerevan, "Երթուղիններ դեպի Երեվան", 40.1791857, 44.499102900000025));
        leftItemsList.add(new City(R.drawable.dilijan, "Երթուղիններ դեպի Դիլիջան", 40.74055239999999, 44.862596499999995));
        leftItemsList.add(new City(R.drawable.kapan, "Երթուղիններ դեպի Կապան", 39.20772090000001, 46.40679520000003));
        leftItemsList.add(new City(R.drawable.ejmiacin, "Երթուղիններ դեպի Էջմիածին", 40.1632626, 44.29359260000001));
        leftItemsList.add(new City(R.drawable.ijevan, "Երթուղիններ դեպի Իջեւան", 40.8791442, 45.14705720000006));
        leftItemsList.add(new City(R.drawable.masis, "Երթուղիններ դեպի Մասիս", 40.0634518, 44.44109090000006));
        leftItemsList.add(new City(R.drawable.mexri, "Երթուղիններ դեպի Մեղրի", 38.9016976, 46.246731700000055));
        leftItemsList.add(new City(R.drawable.tbilisi, "Երթուղիններ դեպի Թբիլիսի", 41.69932029999999, 44.767913799999974));
        leftItemsList.add(new City(R.drawable.batumi, "Երթուղիններ դեպի Բաթումի", 41.6167547, 41.63674549999996));
        leftItemsList.add(new City(R.drawable.kobuleti, "Երթուղիններ դեպի Քոբուլեթի", 41.815997, 41.78381009999998));
        leftItemsList.add(new City(R.drawable.moscow, "Երթուղիններ դեպի Մոսկվա", 55.755826, 37.6173));
        // A new CityAdapter over the refilled list is set on every call.
        CityAdapter staggeredAdapter = new CityAdapter(getContext(), leftItemsList);
        mRecyclerView.setAdapter(staggeredAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.city_fragment, container, false);
        // Binding fills mRecyclerView, search and addTrip; loadItems and both listeners below rely
        // on them, so it must come first.
        butterknife.ButterKnife.bind(this, rootView);

        loadItems();

        search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TripsActivity.class);
                startActivity(intent);
            }
        });

        addTrip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Util.currentUser is read at tap time, not when the view is built, so a login or
                // verification done after the grid appears takes effect on the next tap.
                if (Util.currentUser == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else if (!Util.currentUser.is_verified()) {
                    startActivity(new Intent(getActivity(), PhoneVerificationActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), AddTripActivity.class);
                    // tripType TRIP_OFTEN is passed to AddTripActivity.
                    intent.putExtra("tripType", AddTripFragment.TRIP_OFTEN);
                    startActivity(intent);
                }
            }
        });

        return rootView;
    }
}
