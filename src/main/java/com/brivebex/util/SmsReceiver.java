package com.brivebex.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.brivebex.event.MessageReceiverEvent;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the verification code from an incoming SMS and posts it as a MessageReceiverEvent, which
 * PhoneVerificationActivity puts into its code field. Messages without a code are ignored.
 */
public class SmsReceiver extends BroadcastReceiver {

	/**
	 * The code is the first run of at least 6 digits, the length the code dialog asks for.
	 */
	private static final Pattern CODE = Pattern.compile("\\d{6,}");

	@Override
	public void onReceive(Context context, Intent intent) {
		for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			Matcher code = CODE.matcher(message.getMessageBody());
			if (code.find()) {
				EventBus.getDefault().post(new MessageReceiverEvent(code.group()));
				return;
			}
		}
	}
}
