package com.brivebex.animmation;

import com.brivebex.BaseActivity;

/**
 * Base of the screens opened from the main screen. setLocale, bookTrip, freeSpaceCount and the
 * please-wait dialog (mProgressDialog, showProgresDialog, dismissDialog) come from BaseActivity,
 * where bookTrip needs them too.
 */
public class RootActivity extends BaseActivity {
}
