/*
 * The stand-in Android host that starts the app here: it starts the back end stand-in, lets
 * Robolectric create the application the manifest names, opens the launcher activity and prints
 * the screen. Commands on standard input, one a line, work the app as a user would:
 *   tap <id or text>        tap a view, or a button of the open dialog
 *   type <id> <text>        type into a text field
 *   back                    press Back
 *   seek <id> <0-100>       drag a slider and let go
 *   touch <id> <x%> <y%>    touch a view at that point (per cent of its size)
 *   wait <ms>               let the app work for that long (each command waits 1500 ms)
 *   scan <text>             the barcode scanner app reads that text (as a QR code) and returns
 *   wifi on|off             Wi-Fi connects or drops (it is on at the start)
 *   server off|on           the back end stops or starts answering
 *   alarm                   wait for the next scheduled alarm, when it is due within 3 minutes
 *   boot                    deliver BOOT_COMPLETED
 *   notifications           list the notifications shown
 *   open <notification no.>  tap a shown notification (numbered as listed)
 *   jpush <message>         JPush delivers a notification and the user opens it; the message
 *                           is "text~surveyId~surveyName"
 *   gcm <text>~<surveyId>~<surveyName>   a GCM message arrives
 *   walk <steps>            the user walks: the step counter moves on
 *   health <minutes ago> <steps>   Samsung Health records a walk that ended that long ago
 *   start <activity class>  start an activity of the app by its class name (e.g. step.ActivityStepTest)
 *   quit
 * Run through the README's start command.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.StubServer;

public class AppHost {

	public static void main(String[] args) throws Exception {
		Result r = JUnitCore.runClasses(Session.class);
		for (Failure f : r.getFailures()) {
			System.out.println("the app stopped: " + f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@RunWith(AppRunner.class)
	public static class Session {

		@Test
		public void run() throws Exception {
			StubServer server = new StubServer(new File("stubs/server/data"), new File("target/stub-server"),
					System.getProperty("mydialogint.host", "127.0.0.1")).start();
			Device d = new Device();
			Intent launch = d.app().getPackageManager().getLaunchIntentForPackage(d.app().getPackageName());
			d.started.add(launch);
			d.start(Class.forName(d.app().getPackageManager().resolveActivity(launch, 0).activityInfo.name)
					.asSubclass(android.app.Activity.class), launch);
			d.settle(1500);
			System.out.print(d.screen());
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			String line;
			while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
				String[] w = line.trim().split(" ", 3);
				System.out.println("> " + line.trim());
				try {
					long wait = 1500;
					if (d.act(line.trim())) {
						// a user's action on the screen
					} else if (w[0].equals("wait")) {
						wait = Long.parseLong(w[1]);
					} else if (w[0].equals("server")) {
						if (w[1].equals("on")) {
							server.start();
						} else {
							server.stop();
						}
					} else if (w[0].equals("alarm")) {
						alarm(d);
					} else if (w[0].equals("boot")) {
						d.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(d.app().getPackageName()));
					} else if (w[0].equals("notifications")) {
						int i = 1;
						for (Notification n : notifications(d)) {
							System.out.println("  notification " + i++ + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
									+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
						}
						continue;
					} else if (w[0].equals("open")) {
						notifications(d).get(Integer.parseInt(w[1]) - 1).contentIntent.send();
					} else if (w[0].equals("jpush")) {
						d.app().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(d.app().getPackageName())
								.putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("Message", line.trim().substring(6)).toString()));
					} else if (w[0].equals("gcm")) {
						String[] m = (line.trim().substring(4) + "~~").split("~", -1);
						d.app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(d.app().getPackageName())
								.putExtra("message", m[0]).putExtra("SurveyId", m[1]).putExtra("SurveyName", m[2]));
					} else if (w[0].equals("walk")) {
						d.walk(Integer.parseInt(w[1]));
					} else if (w[0].equals("health")) {
						long end = System.currentTimeMillis() - Long.parseLong(w[1]) * 60000;
						HealthDataStore.addStepRecord(end - 60000, end, Integer.parseInt(w[2]));
					} else if (w[0].equals("start")) {
						Intent i = new Intent().setClassName(d.app(), d.app().getPackageName() + "." + w[1]);
						d.start(Class.forName(i.getComponent().getClassName()).asSubclass(android.app.Activity.class), i);
					} else if (!w[0].isEmpty()) {
						System.out.println("unknown command");
						continue;
					}
					d.settle(wait);
				} catch (RuntimeException e) {
					System.out.println("(" + e + ")");
				}
				System.out.print(d.screen());
			}
			server.stop();
		}

		List<Notification> notifications(Device d) {
			return shadowOf((NotificationManager) d.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		}

		void alarm(Device d) throws Exception {
			ShadowAlarmManager am = shadowOf((AlarmManager) d.app().getSystemService(Context.ALARM_SERVICE));
			ShadowAlarmManager.ScheduledAlarm next = am.peekNextScheduledAlarm();
			if (next == null) {
				System.out.println("  no alarm is scheduled");
				return;
			}
			long due = next.getTriggerAtMs() - System.currentTimeMillis();
			System.out.println("  alarm due in " + Math.max(0, due / 1000) + " s");
			if (due < 180000) {
				d.settle(Math.max(0, due) + 1000);
			}
		}
	}
}
