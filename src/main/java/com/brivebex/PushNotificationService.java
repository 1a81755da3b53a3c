/*
 * Receives push payloads and passes those from the chat SDK's sender to the superclass. For the
 * rest, it reads a numeric type and score and builds one of three notifications. Each builder
 * method makes a PendingIntent that opens a screen with ids from the payload, then posts the
 * notification with sound, vibration and a red light and sets the launcher badge count. Only the
 * message kind also stores the score as the unread count.
 */
package com.brivebex;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.synevik.library.core.SyneVikGCMListenerService;
import com.brivebex.util.Util;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Turns GCM payloads into notifications. All three kinds share one notification id, so each new
 * notification replaces whichever one is showing. Pushes from the chat's sender are the chat SDK's:
 * they go on to SyneVikGCMListenerService.
 */
public class PushNotificationService extends SyneVikGCMListenerService {

	private static final String TAG = "MyGcmListenerService";
	/**
	 * These match the payload's "type" value; a type outside 1 to 3 matches no case and posts
	 * nothing.
	 */
	public static final int TYPE_MESSAGE = 1;
	public static final int TYPE_REVIEW = 2;
	public static final int TYPE_USER_BOOK = 3;
	public static final int MESSAGE_NOTIFICATION_ID = 435345;

	/**
	 * Called when message is received.
	 *
	 * @param from
	 *            SenderID of the sender.
	 * @param data
	 *            Data bundle containing message data as key/value pairs. For
	 *            Set of keys use data.keySet().
	 */
	@Override
	public void onMessageReceived(String from, Bundle data) {
		// The sender check runs before any key is read, so chat pushes are passed on without
		// needing score or type fields.
		if (getString(R.string.synevik_sender_id).equals(from)) {
			super.onMessageReceived(from, data);
			return;
		}
		String message = data.getString("message");

		// Both values are parsed for every kind, including reviews, which ignore score. A missing
		// or non-numeric value makes parseInt throw NumberFormatException, and no notification is
		// posted.
		int score = Integer.parseInt(data.getString("score"));
		int type = Integer.parseInt(data.getString("type"));

		switch (type) {
		case TYPE_MESSAGE:
			sendNotification(score, message,
					data.getString("conversation_id"));
			break;
		case TYPE_REVIEW:
			String tripId = data.getString("trip_id");
			// The payload key is spelled trip_custommer_id and is passed on as the trip request
			// id.
			String tripRequest = data
					.getString("trip_custommer_id");
			sendNotificationReview(
					data.getString("user_name"), message,
					tripId, tripRequest);
			break;
		case TYPE_USER_BOOK:
			String userBookTripId = data.getString("trip_id");
			sendNotificationTrip(score,
					data.getString("description"),
					userBookTripId, data.getString("title"));
			break;
		}
	}

	/**
	 * Create and show a simple notification containing the received GCM
	 * message.
	 *
	 * @param message
	 *            GCM message received.
	 */
	private void sendNotification(int score, String message,
			String conversation_id) {
		Intent intent = new Intent(this, MessagingActivity.class);

		intent.putExtra("conversationId", conversation_id);
		intent.putExtra("convUserName", "");

		// The request code is the current time masked to its low 28 bits, always a non-negative
		// int from 0 to 268435455. Because the codes differ, each PendingIntent is separate, and
		// FLAG_UPDATE_CURRENT only rewrites an intent with the same code.
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				(int) (System.currentTimeMillis() & 0xfffffff), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Context context = getBaseContext();

		// The score is saved as text under UNREAD_MESSAGES, so the stored count follows the latest
		// message push.
		Util.saveData(context, "UNREAD_MESSAGES", String.valueOf(score));

		// The title puts the score before a fixed text, and the same score goes to setNumber and
		// the badge. Vibration alternates one-second off and on periods, and the light blinks red
		// three seconds on, three off.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.ic_favicon)
				.setContentTitle(score + " նոր հաղորդագրություն")
				.setContentText(message).setDefaults(NotificationCompat.DEFAULT_SOUND).setContentIntent(pendingIntent)
				.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 })
				.setLights(Color.RED, 3000, 3000).setAutoCancel(true)
				.setNumber(score);

		mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
				R.mipmap.ic_launcher));

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(MESSAGE_NOTIFICATION_ID,
				mBuilder.build());
		// applyCount sets the badge to this score rather than adding to it.
		ShortcutBadger.applyCount(context, score);
	}

	/**
	 * Create and show a simple notification containing the received GCM
	 * message.
	 *
	 * @param message
	 *            GCM message received.
	 */
	private void sendNotificationReview(String username, String message,
			String trip_id, String trip_request_id) {
		// Both ids from the payload travel as extras to the review screen.
		Intent intent = new Intent(this, AddReviewActivity.class);

		intent.putExtra("tripId", trip_id);
		intent.putExtra("tripRequestID", trip_request_id);

		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				(int) (System.currentTimeMillis() & 0xfffffff), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Context context = getBaseContext();

		// The title is built from the user's name, and the count is fixed at 1 for both the
		// notification number and the badge. This replaces any higher badge count left by a
		// message push.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.ic_favicon)
				.setContentTitle("Գնահատել " + username + "ին")
				.setContentText(message).setDefaults(NotificationCompat.DEFAULT_SOUND).setContentIntent(pendingIntent)
				.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 })
				.setLights(Color.RED, 3000, 3000).setAutoCancel(true).setNumber(1);

		mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
				R.mipmap.ic_launcher));

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(MESSAGE_NOTIFICATION_ID,
				mBuilder.build());
		ShortcutBadger.applyCount(context, 1);
	}

	/**
	 * Create and show a simple notification containing the received GCM
	 * message.
	 *
	 * @param message
	 *            GCM message received.
	 */
	private void sendNotificationTrip(int score, String message,
			String trip_id, String title) {
		// Only the trip id is passed. The title and text both come straight from the payload, and
		// the score again sets the number and the badge.
		Intent intent = new Intent(this, TripInfoActivity.class);

		intent.putExtra("tripId", trip_id);

		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				(int) (System.currentTimeMillis() & 0xfffffff), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Context context = getBaseContext();

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.ic_favicon)
				.setContentTitle(title).setContentText(message).setDefaults(NotificationCompat.DEFAULT_SOUND)
				.setContentIntent(pendingIntent)
				.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 })
				.setLights(Color.RED, 3000, 3000).setAutoCancel(true)
				.setNumber(score);

		mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
				R.mipmap.ic_launcher));

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(MESSAGE_NOTIFICATION_ID,
				mBuilder.build());
		ShortcutBadger.applyCount(context, score);
	}
}
