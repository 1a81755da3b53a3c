/*
 * Displays one intro page whose whole content is a layout resource chosen by the caller. The
 * factory stores the resource id in the fragment arguments, onCreate reads it back into a field,
 * and onCreateView inflates it, so the id survives the system recreating the fragment from its
 * arguments.
 */
package com.brivebex.animmation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BriveBexSlide extends Fragment {

    private static final String ARG_LAYOUT_RES_ID = "layoutResId";
    private int layoutResId;

    public BriveBexSlide() {}

    public static BriveBexSlide newInstance(int layoutResId) {
        BriveBexSlide sampleSlide = new BriveBexSlide();

        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
        sampleSlide.setArguments(args);

        return sampleSlide;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Guarded so that a fragment built without the factory leaves layoutResId at its default
        // of 0 rather than reading absent arguments.
        if (getArguments() != null && getArguments().containsKey(ARG_LAYOUT_RES_ID)) {
            layoutResId = getArguments().getInt(ARG_LAYOUT_RES_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutResId, container, false);
    }
}
