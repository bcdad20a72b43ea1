/*
 * Part of the stand-in Android host (the app's code runs under Robolectric here, not on a device):
 * starts activities as the system would, follows each started intent to the activity the manifest
 * resolves it to (an instance in the stack is cleared with those above it, or brought to the front,
 * as the intent's flags ask), closes finished ones, runs the main looper while the app's workers
 * answer, and reads, taps and types on the screen.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

public class Device {

	final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/** The app's services that run, by class name. */
	public final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	int startId = 1;
	/** Every intent the app asked the system to start, in order. */
	public final List<Intent> started = new ArrayList<Intent>();

	/** Every video or sound plays for this long (ms). */
	static final int PLAYS = 1500;
	final Map<android.widget.VideoView, Long> playing = new java.util.WeakHashMap<android.widget.VideoView, Long>();

	final Map<android.view.SurfaceView, Boolean> surfaces = new java.util.WeakHashMap<android.view.SurfaceView, Boolean>();

	/** Each new surface of the screen is created and sized, as the window system does. */
	void surface(View v) {
		if (v instanceof android.view.SurfaceView && !(v instanceof android.widget.VideoView) && !surfaces.containsKey(v)) {
			surfaces.put((android.view.SurfaceView) v, true);
			org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) v).getFakeSurfaceHolder();
			for (android.view.SurfaceHolder.Callback cb : new ArrayList<android.view.SurfaceHolder.Callback>(holder.getCallbacks())) {
				cb.surfaceCreated(holder);
				cb.surfaceChanged(holder, android.graphics.PixelFormat.RGBA_8888, Math.max(1, v.getWidth()), Math.max(1, v.getHeight()));
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			surface(((ViewGroup) v).getChildAt(i));
		}
	}

	/** The device plays each started video: prepared at once, complete after PLAYS ms. */
	void play(View v) {
		if (v instanceof android.widget.VideoView) {
			android.widget.VideoView video = (android.widget.VideoView) v;
			org.robolectric.shadows.ShadowVideoView sv = shadowOf(video);
			Long since = playing.get(video);
			boolean started = sv.getCurrentVideoState() == org.robolectric.shadows.ShadowVideoView.START
					|| sv.getCurrentVideoState() == org.robolectric.shadows.ShadowVideoView.RESUME;
			if (since == null && started) {
				playing.put(video, wall());
				if (sv.getOnPreparedListener() != null) {
					sv.getOnPreparedListener().onPrepared(null);
				}
			} else if (since != null && since > 0) {
				video.seekTo((int) Math.min(PLAYS, wall() - since));
				if (wall() - since >= PLAYS) {
					playing.put(video, 0L);
					if (sv.getOnCompletionListener() != null) {
						sv.getOnCompletionListener().onCompletion(null);
					}
				}
			} else if (since != null && !started) {
				playing.remove(video);
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			play(((ViewGroup) v).getChildAt(i));
		}
	}

	/** The barcode scanner app this device has. */
	static final String SCANNER = "com.google.zxing.client.android", SCAN = SCANNER + ".SCAN";

	/** The scanner app reads a code and gives it back to the screen that asked. */
	public void scan(String contents, String format) {
		Intent ask = null;
		for (Intent i : started) {
			ask = SCAN.equals(i.getAction()) ? i : ask;
		}
		shadowOf(current()).receiveResult(ask, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", format));
	}

	/** The device's step counter: steps since boot. */
	final Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
	float stepsSinceBoot = 1000;

	public Device() {
		shadowOf((SensorManager) app().getSystemService(android.content.Context.SENSOR_SERVICE)).addSensor(stepCounter);
		wifi(true);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		try {
			DeviceMediaStore.fill();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
		android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
		back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
		org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> playable(source) ? new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(PLAYS, 100) : null);
		org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(
				org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		android.content.ComponentName scanner = new android.content.ComponentName(SCANNER, SCANNER + ".CaptureActivity");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(scanner);
		android.content.IntentFilter scan = new android.content.IntentFilter(SCAN);
		scan.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(scanner, scan);
		try {
			for (android.content.pm.ServiceInfo si : app().getPackageManager().getPackageInfo(app().getPackageName(),
					android.content.pm.PackageManager.GET_SERVICES).services) {
				bindable(new android.content.ComponentName(si.packageName, si.name), false);
			}
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The media player plays a file that is there (and refuses calls made in the wrong state). */
	static boolean playable(org.robolectric.shadows.util.DataSource source) {
		String s = org.robolectric.util.ReflectionHelpers.getField(source, "dataSource");
		return !s.startsWith("file:") || new java.io.File(android.net.Uri.parse(s).getPath()).isFile();
	}

	/** Only a running service takes a bind that does not create it. */
	@SuppressWarnings("unchecked")
	void bindable(android.content.ComponentName service, boolean running) {
		if (!running) {
			shadowOf(app()).declareComponentUnbindable(service);
			return;
		}
		try {
			Object shadow = org.robolectric.shadow.api.Shadow.extract(org.robolectric.shadows.ShadowInstrumentation.getInstrumentation());
			java.lang.reflect.Method m = shadow.getClass().getDeclaredMethod("getUnbindableComponents");
			m.setAccessible(true);
			((List<android.content.ComponentName>) m.invoke(shadow)).remove(service);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Wi-Fi connects or drops; the mobile network stays. */
	public void wifi(boolean on) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				on ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true,
				on ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
		if (on) {
			shadowOf(cm).setActiveNetworkInfo(wifi);
		}
	}

	/** The user takes that many steps: the step counter reports its new total. */
	public void walk(int steps) {
		stepsSinceBoot += steps;
		shadowOf((SensorManager) app().getSystemService(android.content.Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(stepCounter).setValues(new float[] { stepsSinceBoot })
						.setTimestamp(System.nanoTime()).build());
	}

	public Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		stack.add(c);
		c.setup();
		return c.get();
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the main looper for about ms milliseconds, following started and finished activities. */
	public Activity settle(long ms) {
		long end = wall() + ms;
		do {
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		} while (wall() < end);
		idle();
		return current();
	}

	/** The wall clock (the app's clock is the device's, which Robolectric keeps). */
	static long wall() {
		return java.time.Instant.now().toEpochMilli();
	}

	long lastIdle = wall();

	/**
	 * Runs what is due on the main looper, the device clock keeping pace with the wall clock, and
	 * rings an alarm whose time has come.
	 */
	void idle() {
		long now = wall();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - lastIdle));
		lastIdle = now;
		org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app().getSystemService(android.content.Context.ALARM_SERVICE));
		org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm due = alarms.peekNextScheduledAlarm();
		if (due != null && due.getTriggerAtMs() <= System.currentTimeMillis()) {
			alarms.fireAlarm(due);
		}
		follow();
		if (current() != null) {
			play(current().getWindow().getDecorView());
			surface(current().getWindow().getDecorView());
		}
	}

	@SuppressWarnings("unchecked")
	void follow() {
		Intent next;
		while ((next = shadowOf(app()).getNextStartedService()) != null) {
			String cls = next.getComponent().getClassName();
			ServiceController<? extends Service> c = services.get(cls);
			if (c == null) {
				try {
					c = Robolectric.buildService((Class<? extends Service>) Class.forName(cls), next).create();
				} catch (ClassNotFoundException e) {
					System.out.println("(service not built: " + cls + ")");
					continue;
				}
				services.put(cls, c);
				bindable(next.getComponent(), true);
				IBinder binder = c.get().onBind(next);
				if (binder != null) {
					shadowOf(app()).setComponentNameAndServiceForBindService(next.getComponent(), binder);
				}
			}
			c.withIntent(next).startCommand(0, startId++);
		}
		while ((next = shadowOf(app()).getNextStoppedService()) != null) {
			ServiceController<? extends Service> c = services.remove(next.getComponent().getClassName());
			if (c != null) {
				bindable(next.getComponent(), false);
				c.destroy();
			}
		}
		while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
			started.add(next);
			ResolveInfo ri = app().getPackageManager().resolveActivity(next, 0);
			if (ri != null && !ri.activityInfo.packageName.equals(app().getPackageName())) {
				System.out.println("(" + ri.activityInfo.packageName + " opens for " + next.getAction() + ")");
				continue;
			}
			if (ri == null) {
				System.out.println("(no activity handles " + next + ")");
				continue;
			}
			int at = -1;
			for (int i = 0; i < stack.size(); i++) {
				at = stack.get(i).get().getClass().getName().equals(ri.activityInfo.name) && !stack.get(i).get().isFinishing() ? i : at;
			}
			if (at >= 0 && (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				for (int i = at; i < stack.size(); i++) {
					stack.get(i).get().finish();
				}
			} else if (at >= 0 && (next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
				ActivityController<? extends Activity> c = stack.get(at);
				if (at == stack.size() - 1) {
					c.newIntent(next);
				} else {
					stack.get(stack.size() - 1).pause().stop();
					stack.add(stack.remove(at));
					c.newIntent(next).restart().resume();
				}
				continue;
			}
			try {
				start((Class<? extends Activity>) Class.forName(ri.activityInfo.name), next);
			} catch (ClassNotFoundException e) {
				System.out.println("(activity not built: " + ri.activityInfo.name + ")");
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				ActivityController<? extends Activity> c = stack.remove(i);
				if (i == stack.size()) {
					c.pause().stop();
					if (!stack.isEmpty()) {
						stack.get(stack.size() - 1).restart().resume();
					}
				}
				c.destroy();
			}
		}
	}

	/** The view of that id name (or number); "name#2" is the second view of that id. */
	public View view(String idName) {
		Activity a = current();
		if (idName.contains("#")) {
			List<View> all = new ArrayList<View>();
			String[] nameAndIndex = idName.split("#");
			collect(a.getWindow().getDecorView(), view(nameAndIndex[0]).getId(), all);
			return all.get(Integer.parseInt(nameAndIndex[1]) - 1);
		}
		int id = idName.matches("\\d+") ? Integer.parseInt(idName) : a.getResources().getIdentifier(idName, "id", a.getPackageName());
		return id == 0 ? null : a.findViewById(id);
	}

	void collect(View v, int id, List<View> into) {
		if (v.getId() == id) {
			into.add(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), id, into);
		}
	}

	/** The open dialog of the screen shown. */
	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		android.content.Context c = d == null ? null : d.getContext();
		while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
			c = ((android.content.ContextWrapper) c).getBaseContext();
		}
		return d != null && d.isShowing() && c == current() ? d : null;
	}

	/**
	 * A user's action on the screen, as the start command's input writes it: tap, type, seek,
	 * touch, scan, wifi or back (see AppHost); false for another command.
	 */
	public boolean act(String line) {
		String[] w = line.split(" ", 3);
		if (w[0].equals("tap")) {
			tap(line.substring(4));
		} else if (w[0].equals("type")) {
			type(w[1], w.length > 2 ? w[2] : "");
		} else if (w[0].equals("seek")) {
			seek(view(w[1]), Integer.parseInt(w[2]));
		} else if (w[0].equals("touch")) {
			String[] xy = w[2].split(" ");
			touch(view(w[1]), Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
		} else if (w[0].equals("scan")) {
			scan(line.substring(5), "QR_CODE");
		} else if (w[0].equals("wifi")) {
			wifi(w[1].equals("on"));
		} else if (w[0].equals("back")) {
			back();
		} else {
			return false;
		}
		return true;
	}

	/** Taps a button of the open dialog by its text, else a view by its id name or its text, and lets the app react. */
	public void tap(String target) {
		press(target);
		idle();
	}

	void press(String target) {
		Dialog d = dialog();
		if (d instanceof AlertDialog) {
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
				Button b = ((AlertDialog) d).getButton(which);
				if (b != null && b.getVisibility() == View.VISIBLE && target.equals(b.getText().toString())) {
					b.performClick();
					return;
				}
			}
		}
		if (d instanceof AlertDialog && ((AlertDialog) d).getListView() != null) {
			android.widget.ListView list = ((AlertDialog) d).getListView();
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if (target.equals(String.valueOf(list.getAdapter().getItem(i)))) {
					shadowOf(list).populateItems();
					list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
					return;
				}
			}
		}
		if (target.contains("@")) {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view(target.substring(0, target.indexOf('@')));
			int position = Integer.parseInt(target.substring(target.indexOf('@') + 1)) - 1;
			populate(list);
			list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
			return;
		}
		View v = d != null ? find(d.getWindow().getDecorView(), target) : null;
		if (v == null) {
			v = view(target);
		}
		if (v == null) {
			v = find(current().getWindow().getDecorView(), target);
		}
		if (v == null) {
			throw new IllegalArgumentException("nothing to tap: " + target);
		}
		// A view with its own click listener takes the tap; any other view in a row taps the row.
		for (View child = v; !v.hasOnClickListeners() && child.getParent() instanceof View; child = (View) child.getParent()) {
			if (child.getParent() instanceof android.widget.AdapterView && !(child.getParent() instanceof android.widget.Spinner)) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) child.getParent();
				int position = list.getPositionForView(child);
				list.performItemClick(child, position, list.getAdapter().getItemId(position));
				return;
			}
		}
		v.performClick();
	}

	/** Lays out the rows of a list or grid, as drawing the screen does. */
	void populate(View v) {
		if (v instanceof android.widget.ListView) {
			shadowOf((android.widget.ListView) v).populateItems();
		} else if (v instanceof android.widget.AbsListView) {
			v.measure(View.MeasureSpec.makeMeasureSpec(Math.max(v.getWidth(), 480), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(Math.max(v.getHeight(), 800), View.MeasureSpec.EXACTLY));
			v.layout(v.getLeft(), v.getTop(), v.getLeft() + v.getMeasuredWidth(), v.getTop() + v.getMeasuredHeight());
		}
	}

	View find(View v, String target) {
		if (v.getId() > 0 && target.equals(name(v))) {
			return v;
		}
		if (v instanceof TextView && target.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), target);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	public void type(String idName, String text) {
		Dialog d = dialog();
		View v = d != null ? find(d.getWindow().getDecorView(), idName) : null;
		((EditText) (v != null ? v : view(idName))).setText(text);
		idle();
	}

	/** The user drags a slider to progress and lets go. */
	public void seek(View v, int progress) {
		android.widget.SeekBar bar = (android.widget.SeekBar) v;
		android.widget.SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		l.onStopTrackingTouch(bar);
	}

	/** The user touches a view at x, y (per cent of its size) and lifts the finger. */
	public void touch(View v, float xPercent, float yPercent) {
		float x = v.getWidth() * xPercent / 100, y = v.getHeight() * yPercent / 100;
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The Back key, pressed and let go, on the open dialog if there is one, else on the screen. */
	public void back() {
		android.view.Window.Callback focused = dialog() != null ? dialog() : current();
		focused.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		focused.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
	}

	String name(View v) {
		if ((v.getId() >>> 24) == 0) {
			return "" + v.getId();
		}
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return "" + v.getId();
		}
	}

	/** The screen as text: the activity, its visible texts and controls, and any open dialog. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		Activity a = current();
		sb.append("== ").append(a == null ? "(no activity)" : a.getClass().getSimpleName()).append('\n');
		if (a != null) {
			dump(a.getWindow().getDecorView(), sb, "  ");
		}
		Dialog d = dialog();
		if (d != null) {
			sb.append("-- dialog\n");
			if (d instanceof AlertDialog) {
				CharSequence title = shadowOf((AlertDialog) d).getTitle(), message = shadowOf((AlertDialog) d).getMessage();
				if (title != null && title.length() > 0) {
					sb.append("  title: ").append(title).append('\n');
				}
				if (message != null && message.length() > 0) {
					sb.append("  message: ").append(message).append('\n');
				}
				android.widget.ListView list = ((AlertDialog) d).getListView();
				for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
					sb.append("  item: ").append(list.getAdapter().getItem(i)).append('\n');
				}
			}
			dump(d.getWindow().getDecorView(), sb, "  ");
		}
		return sb.toString();
	}

	void dump(View v, StringBuilder sb, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = v.getId() > 0 ? name(v) : null;
		if (v.getAlpha() < 1) {
			indent += "(dimmed) ";
		}
		populate(v);
		if (v instanceof EditText) {
			sb.append(indent).append("[edit ").append(id).append("] ").append(((EditText) v).getText()).append('\n');
		} else if (v instanceof android.widget.CompoundButton) {
			sb.append(indent).append(((android.widget.CompoundButton) v).isChecked() ? "[x " : "[  ").append(id).append("] ")
					.append(((Button) v).getText()).append('\n');
		} else if (v instanceof Button) {
			sb.append(indent).append("[button ").append(id).append("] ").append(((Button) v).getText()).append('\n');
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(indent).append(v.isClickable() ? "[tap " + id + "] " : "").append(((TextView) v).getText()).append('\n');
		} else if (v instanceof android.widget.Checkable && !(v instanceof android.widget.CompoundButton)) {
			sb.append(indent).append(((android.widget.Checkable) v).isChecked() ? "[x cell]\n" : "[  cell]\n");
			return;
		} else if (v instanceof ImageView && id != null) {
			sb.append(indent).append(v.isClickable() ? "[tap image " : "[image ").append(id).append("]\n");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				dump(((ViewGroup) v).getChildAt(i), sb, indent);
			}
		}
	}
}
