/*
 * A pager page with four toggles for car rules: pets, smoking, baggage and food. It listens on the
 * default EventBus from onAttach until onDetach. When a NotifyPageChange carries this page's
 * index, it writes four car options into AppController and posts ChangePageEvent with the same
 * index. The toggles and the app reference are set in onCreateView, so an event for this page
 * needs the view to exist.
 */
package com.brivebex.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import de.greenrobot.event.EventBus;

import com.brivebex.AppController;
import com.brivebex.R;
import com.brivebex.event.ChangePageEvent;
import com.brivebex.event.NotifyPageChange;

public class RestrictionsFragment extends Fragment {

    private Context mContext;
    private View mFragmentView;
    /**
     * Index matched against NotifyPageChange.getPage(). It is restored from the "position"
     * argument in onAttach.
     */
    private int POSITION_IN_PAGER;

    ToggleButton petToggle;
    ToggleButton smokeToggle;
    ToggleButton baggageToggle;
    ToggleButton foodToggle;

    private AppController app;

    /**
     * Sets no arguments, while onAttach reads them, so pages are built with the int constructor.
     */
    public RestrictionsFragment() {
    }

    /**
     * POSITION_IN_PAGER must equal this page's pager index, since onEvent matches on it. It is
     * kept in the arguments, from which onAttach sets it again.
     */
    @SuppressLint("ValidFragment")
    public RestrictionsFragment(int pos) {
        super();
        POSITION_IN_PAGER = pos;
        Bundle args = new Bundle();
        args.putInt("position", pos);
        setArguments(args);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
        mContext = context;
        // Restoring the index from the arguments keeps it correct even when the instance was
        // recreated through the no-arg constructor.
        POSITION_IN_PAGER = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_restrictions, container, false);
        // This fills the four toggle fields through RestrictionsFragment$$ViewBinder.
        ButterKnife.bind(this, mFragmentView);
        app = (AppController)getActivity().getApplication();
        return mFragmentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Unlike the price page, there is no check here: every matching event writes the options and
     * moves on.
     */
    public void onEvent(NotifyPageChange event) {
        if (event.getPage() == POSITION_IN_PAGER) {
            addOption();
            EventBus.getDefault().post(new ChangePageEvent(POSITION_IN_PAGER));
        }
    }

    // A checked toggle means the item is allowed, so "not_allowed" is sent as "0"
    private void addOption() {
        if(petToggle.isChecked()){
            app.addOption("car[animals_not_allowed]","0");
        } else {
            app.addOption("car[animals_not_allowed]","1");
        }
        if(smokeToggle.isChecked()){
            app.addOption("car[smoking_not_allowed]","0");
        } else {
            app.addOption("car[smoking_not_allowed]","1");
        }
        // baggageToggle sets the car[beverage_not_allowed] option.
        if(baggageToggle.isChecked()){
            app.addOption("car[beverage_not_allowed]","0");
        }else {
            app.addOption("car[beverage_not_allowed]","1");
        }
        if (foodToggle.isChecked()){
            app.addOption("car[food_not_allowed]","0");
        }else {
            app.addOption("car[food_not_allowed]","1");
        }
    }
}
