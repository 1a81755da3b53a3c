/*
 * Looks up twenty views in the source by resource id, casts each to the type of its target field,
 * stores it, and attaches one click listener; unbind nulls all twenty fields again. Because
 * findRequiredView makes every view mandatory, a layout that lacks any of these ids fails the
 * whole bind. The quoted strings only label the field or method in that failure message.
 */
package com.brivebex;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import butterknife.internal.DebouncingOnClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

// Binds the trip details views to the activity's fields and wires the send message button.
public class TripInfoActivity$$ViewBinder<T extends com.brivebex.TripInfoActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One View local is reused: after each findRequiredView it holds the raw view, which
        // castView converts to the field's declared type, such as CircleImageView for mUserAvatar
        // or RelativeLayout for toolbarErrorMessage.
        View view;
        view = (View) finder.findRequiredView(source, R.id.destinationAddressTextView, "field 'mDestinationAddressTextView'");
        target.mDestinationAddressTextView = finder.castView(view, R.id.destinationAddressTextView, "field 'mDestinationAddressTextView'");
        // Field names and ids differ in places, as dateTimeTextView goes to mDateTime and
        // freePlacesCount to mPlacesCount; the id, not the name, decides which view is bound.
        view = (View) finder.findRequiredView(source, R.id.dateTimeTextView, "field 'mDateTime'");
        target.mDateTime = finder.castView(view, R.id.dateTimeTextView, "field 'mDateTime'");
        view = (View) finder.findRequiredView(source, R.id.priceTextView, "field 'mPriceTextView'");
        target.mPriceTextView = finder.castView(view, R.id.priceTextView, "field 'mPriceTextView'");
        view = (View) finder.findRequiredView(source, R.id.nameLastname, "field 'mNameLastName'");
        target.mNameLastName = finder.castView(view, R.id.nameLastname, "field 'mNameLastName'");
        view = (View) finder.findRequiredView(source, R.id.ageView, "field 'mAgeView'");
        target.mAgeView = finder.castView(view, R.id.ageView, "field 'mAgeView'");
        view = (View) finder.findRequiredView(source, R.id.activityText, "field 'mActivityText'");
        target.mActivityText = finder.castView(view, R.id.activityText, "field 'mActivityText'");
        view = (View) finder.findRequiredView(source, R.id.userAvatar, "field 'mUserAvatar'");
        target.mUserAvatar = finder.castView(view, R.id.userAvatar, "field 'mUserAvatar'");
        view = (View) finder.findRequiredView(source, R.id.carName, "field 'mCarName'");
        target.mCarName = finder.castView(view, R.id.carName, "field 'mCarName'");
        view = (View) finder.findRequiredView(source, R.id.freePlacesCount, "field 'mPlacesCount'");
        target.mPlacesCount = finder.castView(view, R.id.freePlacesCount, "field 'mPlacesCount'");
        view = (View) finder.findRequiredView(source, R.id.beveragePermission, "field 'mBeveragePermission'");
        target.mBeveragePermission = finder.castView(view, R.id.beveragePermission, "field 'mBeveragePermission'");
        view = (View) finder.findRequiredView(source, R.id.foodPermission, "field 'mFoodPermission'");
        target.mFoodPermission = finder.castView(view, R.id.foodPermission, "field 'mFoodPermission'");
        view = (View) finder.findRequiredView(source, R.id.smokePermission, "field 'mSmokePermission'");
        target.mSmokePermission = finder.castView(view, R.id.smokePermission, "field 'mSmokePermission'");
        view = (View) finder.findRequiredView(source, R.id.petPermission, "field 'mPetPermission'");
        target.mPetPermission = finder.castView(view, R.id.petPermission, "field 'mPetPermission'");
        view = (View) finder.findRequiredView(source, R.id.tripDescription, "field 'mTripDescription'");
        target.mTripDescription = finder.castView(view, R.id.tripDescription, "field 'mTripDescription'");
        // The description names both the field and the sendMessage method, because this single
        // view fills the field and also triggers the method.
        view = (View) finder.findRequiredView(source, R.id.sendMessageButton, "field 'sendMessageButton' and method 'sendMessage'");
        target.sendMessageButton = finder.castView(view, R.id.sendMessageButton, "field 'sendMessageButton'");
        // The listener goes on the raw view before view is reused for mBook.
        // DebouncingOnClickListener ignores further clicks until the main thread re-enables it
        // after the click it handled, so a fast double tap calls sendMessage only once.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        // target is final so that the anonymous listener can call back into the
                        // bound activity.
                        target.sendMessage();
                    }
                });
        view = (View) finder.findRequiredView(source, R.id.book, "field 'mBook'");
        target.mBook = finder.castView(view, R.id.book, "field 'mBook'");
        // googleMap is an ImageView, not a map widget; the activity loads a static route image
        // into it through Picasso.
        view = (View) finder.findRequiredView(source, R.id.googleMap, "field 'googleMap'");
        target.googleMap = finder.castView(view, R.id.googleMap, "field 'googleMap'");
        // The error bar container and its text are bound separately, because showErrorMessage
        // shows and hides the container and sets the text.
        view = (View) finder.findRequiredView(source, R.id.toolbar_error_message, "field 'toolbarErrorMessage'");
        target.toolbarErrorMessage = finder.castView(view, R.id.toolbar_error_message, "field 'toolbarErrorMessage'");
        view = (View) finder.findRequiredView(source, R.id.error_message, "field 'errorMessage'");
        target.errorMessage = finder.castView(view, R.id.error_message, "field 'errorMessage'");
        view = (View) finder.findRequiredView(source, R.id.rate, "field 'rate'");
        target.rate = finder.castView(view, R.id.rate, "field 'rate'");
    }

    /**
     * Only the fields are cleared; the click listener stays attached to the button view.
     */
    @Override
    public void unbind(T target) {
        target.mDestinationAddressTextView = null;
        target.mDateTime = null;
        target.mPriceTextView = null;
        target.mNameLastName = null;
        target.mAgeView = null;
        target.mActivityText = null;
        target.mUserAvatar = null;
        target.mCarName = null;
        target.mPlacesCount = null;
        target.mBeveragePermission = null;
        target.mFoodPermission = null;
        target.mSmokePermission = null;
        target.mPetPermission = null;
        target.mTripDescription = null;
        target.sendMessageButton = null;
        target.mBook = null;
        target.googleMap = null;
        target.toolbarErrorMessage = null;
        target.errorMessage = null;
        target.rate = null;
    }
}
