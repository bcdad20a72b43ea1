/*
 * Checks both push channels: the JPush registration id and the GCM registration id must travel
 * with list requests, and a push for a survey must lead to its question screen.
 * waitForQuestionScreen polls the started intents and lastListRequest polls the server log.
 */
package com.brivevik.mydialogint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brivevik.mydialogint.utils.Constantfile;
import com.brivevik.mydialogint.utils.SharedPreferencesHandler;

import cn.jpush.android.api.JPushInterface;

import java.util.concurrent.Callable;

import org.junit.Test;

import host.Device;

/** J20 (JPush) and J21 (GCM). */
public class PushTest extends AppTest {

	/**
	 * The intent at index asked is the list screen the push opened; the one after it must carry
	 * the ToQuestion action.
	 */
	void waitForQuestionScreen(final int asked) throws Exception {
		BackEnd.until(d, new Callable<Boolean>() {
			public Boolean call() {
				return d.started.size() > asked + 1 && d.app().getString(R.string.ToQuestion).equals(d.started.get(asked + 1).getAction());
			}
		});
	}

	String lastListRequest() {
		String last = null;
		for (String r : server.log.toArray(new String[0])) {
			// Keeps the last list request in the log, or null if there is none yet.
			last = r.startsWith("/GetList.ashx") ? r : last;
		}
		return last;
	}

	@Test
	public void jpushIdGoesWithTheListAndAnOpenedNotificationOpensItsSurvey() throws Exception {
		BackEnd.login(d, "1", "demo@example.com");
		d.settle(0);
		String id = JPushInterface.getRegistrationID(d.app());
		assertEquals(id, Constantfile.getInstance().getJpushToken());
		d.start(ItemlistActivity.class, new Intent());
		BackEnd.until(d, new Callable<Boolean>() {
			public Boolean call() {
				return lastListRequest() != null;
			}
		});
		assertTrue(lastListRequest(), lastListRequest().contains("DeviceTokenJpush=" + id));

		int asked = d.started.size();
		d.app().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(d.app().getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"Message\":\"Please answer~102~Media survey\"}"));
		d.settle(0);
		Intent opened = d.started.get(asked);
		assertEquals(ItemlistActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("102", opened.getStringExtra("id"));
		assertEquals("Media survey", opened.getStringExtra("name"));
		waitForQuestionScreen(asked);
		assertEquals("102", ((MMR) d.app()).LID);
	}

	@Test
	public void gcmIdGoesWithTheListAndAMessageBecomesANotificationOpeningItsSurvey() throws Exception {
		final MMR mmr = BackEnd.login(d, "1", "demo@example.com");
		MMR_DemoActivity a = d.start(MMR_DemoActivity.class, new Intent());
		// Waits until the GCM id is saved in preferences and the list is showing before
		// refreshing, so the next list request can carry the token.
		mmr.gcmCall(a);
		BackEnd.until(d, new Callable<Boolean>() {
			public Boolean call() {
				return SharedPreferencesHandler.getStringValues(mmr, Constantfile.getInstance().GCM_REGISTER_ID) != null
						&& d.current() instanceof ItemlistActivity;
			}
		});
		d.tap("Btn_itemlist_reflash");
		BackEnd.until(d, new Callable<Boolean>() {
			public Boolean call() {
				return lastListRequest().contains("devicetoken");
			}
		});
		assertTrue(lastListRequest().contains("devicetoken=" + mmr.GCM_REGID));

		final NotificationManager nm = (NotificationManager) d.app().getSystemService(Context.NOTIFICATION_SERVICE);
		String[][] messages = { { "A new survey", "101", "Daily survey" }, { "Another survey", "102", "Media survey" } };
		for (final String[] m : messages) {
			d.app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(d.app().getPackageName())
					.putExtra("message", m[0]).putExtra("SurveyId", m[1]).putExtra("SurveyName", m[2]));
			BackEnd.until(d, new Callable<Boolean>() {
				public Boolean call() {
					// Each message must add a notification rather than replace the previous one:
					// one after the first message, two after the second.
					return shadowOf(nm).size() == (m[1].equals("101") ? 1 : 2);
				}
			});
			d.settle(10);
		}
		for (String[] m : messages) {
			Notification n = null;
			for (Notification shown : shadowOf(nm).getAllNotifications()) {
				// Picks the notification whose text matches this message; the empty-string
				// concatenation turns a missing text into a string that can be compared.
				n = m[0].equals("" + shown.extras.getCharSequence(Notification.EXTRA_TEXT)) ? shown : n;
			}
			assertEquals(ItemlistActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
			int asked = d.started.size();
			n.contentIntent.send();
			waitForQuestionScreen(asked);
			// Sending each notification's content intent opens its own survey.
			assertEquals(m[1], mmr.LID);
		}
	}
}
