/*
 * Hosts the add-trip screen, which has a login overlay and two choices, once and often, each
 * leading to AddTripActivity. onCreateView inflates and binds the layout, registers the click
 * listeners, then sets the overlay through loadTripData according to whether Util.currentUser is
 * set. While the fragment is attached it is registered on the default EventBus, so a
 * LoginLogoutEvent refreshes the overlay and a PushFragmentEvent swaps a fragment into its child
 * container.
 */
package com.brivebex.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivebex.AddTripActivity;
import com.brivebex.LoginActivity;
import com.brivebex.PhoneVerificationActivity;
import com.brivebex.R;
import com.brivebex.event.LoginLogoutEvent;
import com.brivebex.event.PushFragmentEvent;
import com.brivebex.util.Util;

public class AddTripFragment extends Fragment implements View.OnClickListener {

    /**
     * These values are passed as the tripType extra to AddTripActivity.
     */
    public static final int TRIP_ONCE = 0;
    public static final int TRIP_OFTEN = 1;

    private Context mContext;
    private View mTripFragmentView;

    /**
     * The generated view binder assigns these fields, so they stay package-private and are null
     * until onCreateView binds them.
     */
    LinearLayout mTripTypeLayout;
    FrameLayout mFragmentContainer;
    RelativeLayout mLoginOverlayLayout;
    TextView mLoginOverlayText;
    Button mLoginOverlayButton;
    LinearLayout mOnceLayout;
    LinearLayout mOftenLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mTripFragmentView = inflater.inflate(R.layout.fragment_add_trip, container, false);
        // This must run before the listener setup below, which dereferences the bound fields.
        butterknife.ButterKnife.bind(this, mTripFragmentView);

        /* Register button listeners */
        mLoginOverlayButton.setOnClickListener(this);
        mOnceLayout.setOnClickListener(this);
        mOftenLayout.setOnClickListener(this);

        loadTripData();

        return mTripFragmentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // Registration lasts until onDetach, so the onEvent handlers below receive events for the
        // whole attached period.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Only the three views given this listener reach this switch, and any other id falls
        // through without action.
        switch (v.getId()){
            case R.id.loginOrRegisterButton:
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.onceLayout:
                launchActivity(TRIP_ONCE);
                break;
            case R.id.oftenLayout:
                launchActivity(TRIP_OFTEN);
                break;
        }
    }

    /*
    * Launch Add Trip Activity
    *
    * @param: int: once or often
    * */
    private void launchActivity(int tripType){
        // The order matters: a missing user goes to login before the verification check, which
        // would otherwise call is_verified on null.
        if(Util.currentUser == null) {
            Intent loginIntent = new Intent(mContext, LoginActivity.class);
            startActivity(loginIntent);
        }
        else if(!Util.currentUser.is_verified()){
            Intent phoneIntent = new Intent(mContext, PhoneVerificationActivity.class);
            startActivity(phoneIntent);
        }
        else{
            Intent addTripIntent = new Intent(mContext, AddTripActivity.class);
            // The extra carries TRIP_ONCE (0) or TRIP_OFTEN (1) under the tripType key.
            addTripIntent.putExtra("tripType", tripType);
            startActivity(addTripIntent);
        }
    }

    /*
    * Load Trip data
    * */
    private void loadTripData(){
        // When signed out, the screen shows the add-trip prompt with the login button; when signed
        // in, it hides the button and shows the coming-soon text.
        if(Util.currentUser == null){
            mLoginOverlayText.setText(getResources().getString(R.string.add_trip_text));
            mLoginOverlayButton.setVisibility(View.VISIBLE);
        }else{
            mLoginOverlayButton.setVisibility(View.GONE);
            mLoginOverlayText.setText(R.string.info_coming_soon);
        }
    }

    /*
    * Push a new Fragment inside this context fragment
    *
    * @param new Fragment
    ***/
    private void pushFragment(Fragment newFragment) {
        // The child fragment manager is used because fragmentContainer lives inside this
        // fragment's own layout.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContainer, newFragment);
        // The back stack entry lets the back button return to whatever the container held before.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /*
    * Event handler: User is logged in, so refresh current fragment data
    *
    * @param: LoginLogoutEvent
    * */
    public void onEvent(LoginLogoutEvent event){
        loadTripData();
    }

    /*
    * Event handler: push the fragment carried by the event
    *
    * @param: PushFragmentEvent
    * */
    public void onEvent(PushFragmentEvent event){
        pushFragment(event.getNewFragment());
    }
}
