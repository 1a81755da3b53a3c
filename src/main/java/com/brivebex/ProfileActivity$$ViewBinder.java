/*
 * Copies each view of the profile screen from the layout into the matching field of a
 * ProfileActivity, and clears those fields again in unbind. bind looks up seventeen views in a
 * fixed order, and unbind nulls the same seventeen fields, so a view added to one method must also
 * be added to the other.
 */
package com.brivebex;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileActivity$$ViewBinder<T extends ProfileActivity> implements ViewBinder<T> {
  /**
   * Each pair of calls first finds the view by id and then casts it to the field's type. If the
   * layout lacks the id, or the view has another class, binding fails with an error that names the
   * quoted field. Every one of these ids must therefore be in the layout; none is optional.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    // One local is reused for every lookup; it holds the untyped view only until the cast stores
    // it in its field.
    View view;
    view = (View) finder.findRequiredView(source, R.id.profilePicture, "field 'mProfilePicture'");
    // The profile picture is a CircleImageView, so the element under this id must be that class
    // and not a plain ImageView, or the cast fails.
    target.mProfilePicture = (CircleImageView) finder.castView(view, R.id.profilePicture, "field 'mProfilePicture'");
    view = (View) finder.findRequiredView(source, R.id.userName, "field 'userName'");
    target.userName = (TextView) finder.castView(view, R.id.userName, "field 'userName'");
    view = (View) finder.findRequiredView(source, R.id.loadingProgressBar, "field 'loadingProgressBar'");
    target.loadingProgressBar = (ProgressBar) finder.castView(view, R.id.loadingProgressBar, "field 'loadingProgressBar'");
    view = (View) finder.findRequiredView(source, R.id.infoView, "field 'infoView'");
    target.infoView = (ScrollView) finder.castView(view, R.id.infoView, "field 'infoView'");
    view = (View) finder.findRequiredView(source, R.id.birthDate, "field 'birthDate'");
    target.birthDate = (TextView) finder.castView(view, R.id.birthDate, "field 'birthDate'");
    view = (View) finder.findRequiredView(source, R.id.lastOnline, "field 'lastOnline'");
    target.lastOnline = (TextView) finder.castView(view, R.id.lastOnline, "field 'lastOnline'");
    view = (View) finder.findRequiredView(source, R.id.twMemberSince, "field 'twMemberSince'");
    target.twMemberSince = (TextView) finder.castView(view, R.id.twMemberSince, "field 'twMemberSince'");
    view = (View) finder.findRequiredView(source, R.id.ridesOffered, "field 'ridesOffered'");
    target.ridesOffered = (TextView) finder.castView(view, R.id.ridesOffered, "field 'ridesOffered'");
    view = (View) finder.findRequiredView(source, R.id.messageResponseRate, "field 'messageResponseRate'");
    target.messageResponseRate = (TextView) finder.castView(view, R.id.messageResponseRate, "field 'messageResponseRate'");
    view = (View) finder.findRequiredView(source, R.id.messageResponseTime, "field 'messageResponseTime'");
    target.messageResponseTime = (TextView) finder.castView(view, R.id.messageResponseTime, "field 'messageResponseTime'");
    view = (View) finder.findRequiredView(source, R.id.phoneVerified, "field 'phoneVerified'");
    target.phoneVerified = (TextView) finder.castView(view, R.id.phoneVerified, "field 'phoneVerified'");
    view = (View) finder.findRequiredView(source, R.id.emailVerified, "field 'emailVerified'");
    target.emailVerified = (TextView) finder.castView(view, R.id.emailVerified, "field 'emailVerified'");
    view = (View) finder.findRequiredView(source, R.id.facebookVerified, "field 'facebookVerified'");
    target.facebookVerified = (TextView) finder.castView(view, R.id.facebookVerified, "field 'facebookVerified'");
    // The two LinearLayout rows are bound apart from the text views inside them because
    // ProfileActivity makes the whole row visible, not only its text.
    view = (View) finder.findRequiredView(source, R.id.messageResponseTimeLinearLayout, "field 'messageResponseTimeLinearLayout'");
    target.messageResponseTimeLinearLayout = (LinearLayout) finder.castView(view, R.id.messageResponseTimeLinearLayout, "field 'messageResponseTimeLinearLayout'");
    view = (View) finder.findRequiredView(source, R.id.messageResponseRateLinearLayout, "field 'messageResponseRateLinearLayout'");
    target.messageResponseRateLinearLayout = (LinearLayout) finder.castView(view, R.id.messageResponseRateLinearLayout, "field 'messageResponseRateLinearLayout'");
    view = (View) finder.findRequiredView(source, R.id.ratingBar, "field 'ratingBar'");
    target.ratingBar = (RatingBar) finder.castView(view, R.id.ratingBar, "field 'ratingBar'");
    // navBg is the image whose background ProfileActivity later sets to the user's picture at low
    // opacity.
    view = (View) finder.findRequiredView(source, R.id.navBg, "field 'navBg'");
    target.navBg = (ImageView) finder.castView(view, R.id.navBg, "field 'navBg'");
  }

  /**
   * Drops every reference that bind stored, so the target no longer holds views after unbinding
   * and must not use these fields afterwards.
   */
  @Override public void unbind(T target) {
    target.mProfilePicture = null;
    target.userName = null;
    target.loadingProgressBar = null;
    target.infoView = null;
    target.birthDate = null;
    target.lastOnline = null;
    target.twMemberSince = null;
    target.ridesOffered = null;
    target.messageResponseRate = null;
    target.messageResponseTime = null;
    target.phoneVerified = null;
    target.emailVerified = null;
    target.facebookVerified = null;
    target.messageResponseTimeLinearLayout = null;
    target.messageResponseRateLinearLayout = null;
    target.ratingBar = null;
    target.navBg = null;
  }
}
