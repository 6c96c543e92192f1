/*
 * Exercises the return reminder: PushReceiver decides from the last-game time in the NaStats
 * preferences whether to post notification 1234, and BootReceiver sets its alarm again after a
 * reboot. pushAfterDays moves that time back and clears old notifications before each check, so
 * one test can try several ages in turn.
 */
package com.evderia.numbersAddict.free.gp;

import static com.evderia.numbersAddict.free.gp.GameTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.evderia.numbersAddict.free.gp.notif.BootReceiver;
import com.evderia.numbersAddict.free.gp.notif.PushReceiver;

import game.scores.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class WelcomeBackTest {
	/**
	 * One day in milliseconds: 86,400,000.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	private static Notification pushAfterDays(double days) {
		app().getSharedPreferences("NaStats", 0).edit()
				.putLong("NaLastGameTime", System.currentTimeMillis() - (long) (days * DAY)).commit();
		NotificationManager manager = app().getSystemService(NotificationManager.class);
		// Cleared first so a notification from an earlier call cannot turn the next result
		// non-null.
		manager.cancelAll();
		new PushReceiver().onReceive(app(), new Intent(app(), PushReceiver.class));
		// Null when nothing was posted under id 1234.
		return shadowOf(manager).getNotification(1234);
	}

	@Test
	public void notificationAfterAWeekAwayOpensTheMenu() {
		Notification notification = pushAfterDays(8);
		assertNotNull(notification);
		assertEquals("NumbersAddict-GoBack", notification.getChannelId());
		assertEquals("Numbers Addict", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The content intent must open the main menu activity, and auto-cancel removes the
		// notification once it is tapped.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(NumbersAddictActivity.class.getName(), opens.getComponent().getClassName());
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
	}

	@Test
	public void notificationOnlyBetweenSevenAndThirteenDaysWithNotificationsOn() {
		// 6.9 and 13.1 days give nothing, 12.9 days gives a notification, and with notifications
		// off even 8 days gives nothing.
		assertNull(pushAfterDays(6.9));
		assertNull(pushAfterDays(13.1));
		assertNotNull(pushAfterDays(12.9));
		new SettingsStore(app()).setNotifications(false);
		assertNull(pushAfterDays(8));
	}

	@Test
	public void bootReschedulesTheAlarm() {
		AlarmManager alarms = app().getSystemService(AlarmManager.class);
		// Cancels alarms set earlier so the only alarm afterwards is the one BootReceiver sets.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			alarms.cancel(alarm.operation);
		}
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		new BootReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertNotNull(alarm);
		// One week ahead is 604,800,000 ms, allowed a minute of drift for the time spent between
		// scheduling and this check.
		assertEquals(7 * DAY, alarm.getTriggerAtMs() - System.currentTimeMillis(), 60000);
	}
}
