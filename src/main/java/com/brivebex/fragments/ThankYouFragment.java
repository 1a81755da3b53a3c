/*
 * A pager page that greets the user. onCreateView binds the views and sets the thank-you text to a
 * fixed greeting followed by the first and last names from Util.currentUser, which must be set
 * before the view is created. It listens on EventBus from onAttach to onDetach and checks
 * NotifyPageChange events against its position.
 */
package com.brivebex.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import de.greenrobot.event.EventBus;

import com.brivebex.R;
import com.brivebex.event.NotifyPageChange;
import com.brivebex.util.Util;

public class ThankYouFragment extends Fragment{
    /**
     * Set only by the one-argument constructor. A fragment made through the no-arg constructor
     * keeps 0.
     */
    private int POSITION_IN_PAGER;
    private Context mContext;
    @Bind(R.id.thankYou)
    TextView mThanksUser;
    @Bind(R.id.dearUser)
    TextView mDearUser;

    public ThankYouFragment(){
        super();
    }
    @SuppressLint("ValidFragment")
    public ThankYouFragment(int position){
        this.POSITION_IN_PAGER = position;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout resource that'll be returned
        View returnedView = inflater.inflate(R.layout.fragment_thank_you, container, false);
        ButterKnife.bind(this, returnedView);
        mThanksUser.setText("Շնորհակալություն " + Util.currentUser.getFirstName()+ " " + Util.currentUser.getLastName());
        return returnedView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(NotifyPageChange event) {
        if (event.getPage() == POSITION_IN_PAGER) {

        }
    }
}
