package com.selvovel.iphone.slide.unlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for ACTION_SCREEN_OFF: brings the lock screen back, so it is there when the screen
 * comes on.
 */
public class ReceiverUnlocker extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startActivity(new Intent(context, MainActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
