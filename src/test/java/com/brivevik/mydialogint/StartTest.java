/*
 * Covers the splash screen's routing and the reminder alarms. Reminder points are stored in the
 * AlarmPoint preferences under keys 0, 1 and so on, each as a minute-precision time, a caret and
 * the text, as point() builds them. The tests check that a list reply, a due alarm and a boot
 * broadcast each lead to the expected alarm or notification.
 */
package com.brivevik.mydialogint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;


/** J1 (start) and J19 (reminders). */
public class StartTest extends AppTest {

	MMR app() {
		return (MMR) d.app();
	}

	@Test
	public void tapOnSplashAsksForWelcome() {
		MMR_DemoActivity a = d.start(MMR_DemoActivity.class, new Intent());
		a.findViewById(R.id.ImageView_main).performClick();
		d.settle(0);
		// With no user signed in, tapping the splash image asks for the welcome screen and
		// finishes the splash.
		assertEquals(a.getString(R.string.ToWelcome), d.started.get(0).getAction());
		assertTrue(a.isFinishing());
	}

	@Test
	public void userSignedInThisRunGoesStraightToTheList() {
		BackEnd.login(d, "1", "demo@example.com");
		MMR_DemoActivity a = d.start(MMR_DemoActivity.class, new Intent());
		d.settle(0);
		assertEquals(a.getString(R.string.ToItemlist), d.started.get(0).getAction());
	}

	/**
	 * Builds a stored reminder such as "yyyy-MM-dd 09:05^text"; its first 16 characters are the
	 * time, which the list test parses back.
	 */
	static String point(long at, String text) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(at)) + "^" + text;
	}

	@Test
	public void listReplySchedulesItsFirstComingReminder() throws Exception {
		BackEnd.login(d, "1", "demo@example.com");
		// The list reply is expected to yield 11 and to store two reminder points.
		assertEquals(11, BackEnd.reply(d, new API_GetList(null, app())));
		SharedPreferences points = app().getSharedPreferences("AlarmPoint", 0);
		String first = points.getString("0", ""), second = points.getString("1", "");
		assertTrue(first, first.endsWith("^Time for your daily survey"));
		assertTrue(second, second.endsWith("^The daily survey closes tonight"));
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		// The alarm must be set for the earlier of the two points, whichever order they were saved
		// in.
		long earliest = Math.min(f.parse(first.substring(0, 16)).getTime(), f.parse(second.substring(0, 16)).getTime());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(earliest, alarm.getTriggerAtMs());
		assertEquals(MyReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void dueReminderIsShownOnceAndOpensTheSplash() {
		BackEnd.login(d, "1", "demo@example.com");
		long now = System.currentTimeMillis();
		// One point is a minute overdue and the other is an hour ahead; only the overdue text may
		// be shown.
		app().SaveAlarmPoint(app(), "0", point(now - 60000, "Survey time"));
		app().SaveAlarmPoint(app(), "1", point(now + 3600000, "Later"));
		app().sendBroadcast(new Intent(app(), MyReceiver.class));
		d.settle(0);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(MyReceiver.NOTIFICATION_ID);
		assertNotNull(n);
		assertEquals("TPV+", "" + n.extras.getCharSequence(Notification.EXTRA_TITLE));
		assertEquals("Survey time", "" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		assertEquals(MMR_DemoActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		nm.cancelAll();
		// A second broadcast after cancelling shows nothing, so a point that has been shown is not
		// shown again.
		app().sendBroadcast(new Intent(app(), MyReceiver.class));
		d.settle(0);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void bootSchedulesTheNextReminderFromStorageAlone() {
		BackEnd.login(d, "1", "demo@example.com");
		// Clearing Uid makes the boot path rely on the stored points alone.
		app().Uid = "";
		long later = System.currentTimeMillis() + 7200000;
		app().SaveAlarmPoint(app(), "0", point(later, "After boot"));
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app().getPackageName()));
		d.settle(0);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// Stored times keep whole minutes only, so the trigger is the time cut down to the minute,
		// e.g. 7,265,000 ms becomes 7,260,000.
		assertEquals(later / 60000 * 60000, alarm.getTriggerAtMs());
	}
}
