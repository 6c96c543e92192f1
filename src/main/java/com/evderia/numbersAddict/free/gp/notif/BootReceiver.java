/*
 * Handles any broadcast it is registered for by passing the context to the application's
 * welcome-back notification scheduling, ignoring the intent's contents.
 */
package com.evderia.numbersAddict.free.gp.notif;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evderia.numbersAddict.free.gp.NumbersAddictApplication;

public class BootReceiver extends BroadcastReceiver
		{

		@Override
		public void onReceive(Context context, Intent intent)
			{
			NumbersAddictApplication.scheduleWelcomeBackNotification(context);
			}
	}
