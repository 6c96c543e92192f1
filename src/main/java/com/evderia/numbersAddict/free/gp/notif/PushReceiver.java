/*
 * On each broadcast, checks the notifications setting and the stored last-game time, and posts one
 * return-to-game notification only when the current time is between seven and thirteen days after
 * that game. onReceive makes this decision, and showNotification builds and posts the
 * notification. createPendingIntent builds the tap action, which opens the main activity in a
 * fresh task, and the notification dismisses itself when tapped.
 */
package com.evderia.numbersAddict.free.gp.notif;

import game.scores.SettingsStore;
import game.scores.StatsStore;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.format.DateUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.evderia.numbersAddict.free.gp.NumbersAddictActivity;
import com.evderia.numbersAddict.free.gp.R;

import java.util.Calendar;

public class PushReceiver extends BroadcastReceiver
	{
	private static PendingIntent createPendingIntent(Context context, int requestCode, Intent intent, int flags)
		{
		// From Android 12 (S) on, a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
		// is added there; older versions get the caller's flags unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			{
			return PendingIntent.getActivity(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
			}
		return PendingIntent.getActivity(context, requestCode, intent, flags);
		}

	public void showNotification(Context context)
		{
		Intent notificationIntent = new Intent(context, NumbersAddictActivity.class);
		// NEW_TASK with CLEAR_TASK clears any existing task for the activity, so tapping always
		// starts a fresh instance of it.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		PendingIntent pendingIntent = createPendingIntent(context, 0, notificationIntent, 0);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "NumbersAddict-GoBack")
				.setSmallIcon(R.drawable.android_small_icon)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.personalize))
				.setContentTitle(context.getString(R.string.mainnotiftitle))
				.setContentText(context.getString(R.string.notiftext)).setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setContentIntent(pendingIntent).setAutoCancel(true);

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

		// Send the notification
		try
			{
			// The fixed id 1234 makes a later notification replace an earlier one instead of
			// stacking. A SecurityException, such as when posting is not permitted, is swallowed.
			notificationManager.notify(1234, notificationBuilder.build());
			}
		catch (SecurityException se)
			{
			// do nothing
			}
		}

	@Override
	public void onReceive(Context context, Intent intent)
		{

		SettingsStore settingsStore = new SettingsStore(context);

		if (settingsStore.isNotificationsEnabled())
			{
			// mark the date in the past we want to push a return to the game notification for

			long timeLimit = DateUtils.WEEK_IN_MILLIS;

			// timeLimit becomes the moment 7 days after the last game. If the stored time is 0, that
			// moment lies near the epoch and nothing is shown.
			timeLimit += new StatsStore(context).getLastGameTime();

			long now = Calendar.getInstance().getTimeInMillis();

			// Both bounds are exclusive. Example: a last game on day 0 gives timeLimit day 7, so a
			// broadcast on day 8 notifies, while one on day 7 exactly or on day 13 or later does
			// not.
			if (now > timeLimit && now < timeLimit + 6 * DateUtils.DAY_IN_MILLIS)
				{
				showNotification(context);
				}
			}
		}
	}
