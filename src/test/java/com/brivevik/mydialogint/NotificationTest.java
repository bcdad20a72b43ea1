/*
 * Covers the notification page: fetched notifications stored in the database table, the unread
 * badge, marking read, single and bulk deletion, pull-to-refresh and opening a linked survey.
 * openBell signs in, waits for the badge on the splash window, checks for three stored rows and
 * taps the bell. The tests then compare rowsInTable() with the list adapter's count.
 */
package com.brivevik.mydialogint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brivevik.mydialogint.database.DB_Class;
import com.brivevik.mydialogint.notification.NotificationPage;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.concurrent.Callable;

import org.junit.Test;


/** J10: notifications fetched into the table, listed, badge, read, deleted, linked survey, refresh. */
public class NotificationTest extends AppTest {

	/**
	 * Searches the view tree depth first and returns the first BadgeView it meets, or null if the
	 * tree holds none.
	 */
	static BadgeView badge(View v) {
		if (v instanceof BadgeView) {
			return (BadgeView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			BadgeView b = badge(((ViewGroup) v).getChildAt(i));
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	int rowsInTable() {
		// Opens its own database handle on each call and closes both cursor and handle, so it can
		// be polled repeatedly inside until.
		DB_Class db = new DB_Class(d.app()).CreateDataBase().open();
		Cursor c = db.getNotificationlist();
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	ListView list() {
		ListView lv = (ListView) d.view("activity_main_listview");
		// Populates the list's child views in the Robolectric shadow so that getChildAt returns
		// rows.
		shadowOf(lv).populateItems();
		return lv;
	}

	void openBell() throws Exception {
		BackEnd.login(d, "1", "demo@example.com");
		d.start(MMR_DemoActivity.class, new Intent());
		final Callable<Boolean> badgeShown = new Callable<Boolean>() {
			public Boolean call() {
				BadgeView b = d.current() == null ? null : badge(d.current().getWindow().getDecorView());
				return b != null && b.getVisibility() == View.VISIBLE;
			}
		};
		BackEnd.until(d, badgeShown);
		assertEquals("3", badge(d.current().getWindow().getDecorView()).getText().toString());
		assertEquals(3, rowsInTable());
		d.tap("notification_bell");
		d.settle(100);
	}

	@Test
	public void bellShowsStoredNotificationsMarksThemReadAndDeletes() throws Exception {
		openBell();
		assertTrue(d.current() instanceof NotificationPage);
		assertEquals(3, list().getAdapter().getCount());
		// Opening the page leaves no unread notifications.
		assertEquals(0, DB_Class.getNoticationCount(d.app()));

		list().getChildAt(0).findViewById(R.id.img_button).performClick();
		// Deleting one row needs the confirm button; the table and the list must both drop to two.
		d.tap(d.app().getString(R.string.dok));
		d.settle(0);
		assertEquals(2, rowsInTable());
		assertEquals(2, list().getAdapter().getCount());

		d.tap("image_deleteAll");
		d.tap(d.app().getString(R.string.dyes));
		d.settle(0);
		assertEquals(0, rowsInTable());
		assertEquals(View.VISIBLE, d.view("noNotification").getVisibility());

		final int before = server.log.size();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) d.view("activity_main_swipe_refresh_layout");
		// No gesture is simulated, so the refresh listener is read from SwipeRefreshLayout's
		// private mListener field and called directly.
		java.lang.reflect.Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
		pull.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) pull.get(swipe)).onRefresh();
		BackEnd.until(d, new Callable<Boolean>() {
			public Boolean call() {
				return rowsInTable() == 3;
			}
		});
		// Only log entries made after the refresh are searched, so a match shows that the refresh
		// made the request with the user's id.
		assertTrue(server.log.subList(before, server.log.size()).toString().contains("NotificationApi.ashx?{userid=1}"));
		d.settle(100);
		assertEquals(3, list().getAdapter().getCount());
		assertEquals(View.VISIBLE, swipe.getVisibility());
	}

	@Test
	public void rowLinkedToASurveyOpensIt() throws Exception {
		openBell();
		final MMR mmr = (MMR) d.app();
		ListView lv = list();
		int linked = -1, unlinked = -1;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			String sid = ((com.brivevik.mydialogint.model.NotificationModel) lv.getAdapter().getItem(i)).getSurveyId();
			// The row with survey id 101 must open that survey when clicked, while the row with -1
			// must start nothing.
			if (sid.equals("101")) {
				linked = i;
			} else if (sid.equals("-1")) {
				unlinked = i;
			}
		}
		final int asked = d.started.size();
		lv.performItemClick(lv.getChildAt(unlinked), unlinked, unlinked);
		d.settle(200);
		assertEquals(asked, d.started.size());
		lv.performItemClick(lv.getChildAt(linked), linked, linked);
		BackEnd.until(d, new Callable<Boolean>() {
			public Boolean call() {
				return d.started.size() > asked;
			}
		});
		assertEquals(mmr.getString(R.string.ToQuestion), d.started.get(asked).getAction());
		assertEquals("101", mmr.LID);
		assertEquals("Daily survey", com.brivevik.mydialogint.utils.Constantfile.getInstance().getSurveyName());
	}
}
