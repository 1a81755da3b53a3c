/*
 * Base fragment for add-trip pages that shows and hides a blocking progress dialog.
 * showProgresDialog creates a fresh non-cancelable dialog on each call and keeps it in
 * mProgressDialog. dismissDialog closes only that latest dialog and does nothing when none exists
 * or it is already hidden.
 */
package com.brivebex.fragments;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

import com.brivebex.R;

public class AddFragment extends Fragment {
    public ProgressDialog mProgressDialog;

    public AddFragment(){}

    public void showProgresDialog(){
        mProgressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_Dark_Dialog);
        mProgressDialog.setMessage(getResources().getString(R.string.title_please_wait));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    public void dismissDialog(){
        if(mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }
}
