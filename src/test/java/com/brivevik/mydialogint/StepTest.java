/*
 * Tests the step counting service, the Samsung Health reader and StepManager, judging each by what
 * lands in the server's steps.tsv and in the STEPS preference. The step classes hold static state,
 * so freshProcess clears those fields, the running flag and the Samsung Health records before each
 * test. An uploaded line is the user id, a tab and comma-joined counts. Counts that could not be
 * sent are kept comma-joined in STEPS and sent together later. Tests that start the service or a
 * counter stop it again at their end.
 */
package com.brivevik.mydialogint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.brivevik.mydialogint.step.ActivityStepTest;
import com.brivevik.mydialogint.step.RemenberStep;
import com.brivevik.mydialogint.step.RemenberStepService;
import com.brivevik.mydialogint.step.StepManager;
import com.brivevik.mydialogint.step.StepUtils;
import com.brivevik.mydialogint.utils.SharedPreferencesHandler;
import com.samsung.android.sdk.healthdata.HealthDataStore;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;


/** J22 (step service), J23 (Samsung Health steps), J24 (StepManager). */
public class StepTest extends AppTest {

	/**
	 * One minute in milliseconds.
	 */
	static final long MIN = 60000;

	/** The step classes keep process-wide state; each test starts as a new process would. */
	@Before
	public void freshProcess() throws Exception {
		// Each entry names a class and one of its static fields, which is set to null through
		// reflection.
		Object[][] fields = { { StepUtils.class, "mContext" }, { StepUtils.class, "mBinder" }, { StepUtils.class, "mConn" },
				{ RemenberStep.class, "instance" }, { StepManager.class, "manager" } };
		for (Object[] f : fields) {
			Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		RemenberStepService.isServiceRunning = false;
		// The Samsung Health store keeps added records in a static list, which would otherwise
		// carry over from earlier tests.
		Field records = HealthDataStore.class.getDeclaredField("records");
		records.setAccessible(true);
		((java.util.List<?>) records.get(null)).clear();
	}

	static String steps() throws Exception {
		// Returns the server's steps file as text, or an empty string if nothing has been uploaded
		// yet.
		File f = new File("target/test-server/steps.tsv");
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
	}

	void untilSteps(final String contains) throws Exception {
		BackEnd.until(d, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return steps().contains(contains);
			}
		});
		// Asserts again with the file content as the message.
		assertTrue(steps(), steps().contains(contains));
	}

	@Test
	public void serviceCountsSensorStepsAndUploadsThemKeepingUnsentOnes() throws Exception {
		MMR mmr = BackEnd.login(d, "1", "demo@example.com");
		mmr.GetUserId(mmr);
		// Holds the last step and state the listener reported; the state starts at -2 so that a
		// missing report shows.
		final int[] seen = { 0, -2 };
		StepUtils.initStep(mmr);
		StepUtils.startStep();
		d.settle(0);
		StepUtils.bindStep(new RemenberStep.OnRemenberStepListener() {
			public void onRemenberStep(int currentStep, int state) {
				seen[0] = currentStep;
				seen[1] = state;
			}
		});
		d.settle(0);
		assertTrue(RemenberStepService.isServiceRunning);
		d.walk(5);
		d.settle(0);
		// The listener is expected to report state 2 after the first walk call, and state 3 with
		// step 7 after the second.
		assertEquals(2, seen[1]);
		d.walk(7);
		d.settle(0);
		assertEquals(3, seen[1]);
		assertEquals(7, seen[0]);

		Field timer = RemenberStepService.class.getDeclaredField("mTimer");
		timer.setAccessible(true);
		// The service's mTimer thread does the uploads; the test interrupts it to trigger an
		// upload without waiting.
		Thread upload = (Thread) timer.get(d.services.get(RemenberStepService.class.getName()).get());
		server.stop();
		upload.interrupt();
		BackEnd.until(d, new Callable<Boolean>() {
			public Boolean call() {
				// With the server down, the 7 steps stay in STEPS and the live count resets to 0.
				return "7".equals(SharedPreferencesHandler.getSharedPreferences(d.app()).getString("STEPS", ""));
			}
		});
		assertEquals(0, RemenberStep.getInstance().getCurrentStep());
		server.start();
		d.walk(3);
		d.settle(0);
		upload.interrupt();
		// Once the server is back, the kept 7 and the new 3 go out in one line for user 1, and
		// STEPS is then emptied.
		untilSteps("1\t7,3\n");
		BackEnd.until(d, new Callable<Boolean>() {
			public Boolean call() {
				return "".equals(SharedPreferencesHandler.getSharedPreferences(d.app()).getString("STEPS", null));
			}
		});

		StepUtils.unBindStep();
		StepUtils.stopStep();
		d.settle(0);
		RemenberStep.getInstance().stopStep();
	}

	@Test
	public void countingStoppedByABoundClientUnbindsAndStartsAgainWithItsTimer() throws Exception {
		MMR mmr = BackEnd.login(d, "1", "demo@example.com");
		RemenberStep.OnRemenberStepListener none = new RemenberStep.OnRemenberStepListener() {
			public void onRemenberStep(int currentStep, int state) {
			}
		};
		StepUtils.initStep(mmr);
		StepUtils.setHaveNotification(true);
		StepUtils.startStep();
		d.settle(0);
		StepUtils.bindStep(none);
		d.settle(0);
		Field binder = StepUtils.class.getDeclaredField("mBinder"), timer = RemenberStepService.class.getDeclaredField("mTimer");
		binder.setAccessible(true);
		timer.setAccessible(true);
		Object service = d.services.get(RemenberStepService.class.getName()).get();
		Thread first = (Thread) timer.get(service);
		((RemenberStepService.StepBinder) binder.get(null)).stopStep();
		StepUtils.unBindStep();
		first.interrupt();
		first.join(5000);
		StepUtils.bindStep(none);
		d.settle(0);
		// Binding again must leave a live timer thread in the service.
		assertTrue(((Thread) timer.get(service)).isAlive());
		StepUtils.setHaveNotification(false);
		StepUtils.unBindStep();
		StepUtils.stopStep();
		d.settle(0);
	}

	@Test
	public void stepScreenBindsAfterTheListStartedSamsungHealth() throws Exception {
		BackEnd.login(d, "1", "demo@example.com");
		d.start(ItemlistActivity.class, new Intent());
		d.settle(0);
		StepUtils.startStep();
		d.settle(0);
		d.start(ActivityStepTest.class, new Intent());
		d.settle(0);
		d.tap("startBtn");
		d.settle(0);
		d.walk(2);
		d.walk(4);
		d.settle(0);
		// After the list screen has started Samsung Health, the step screen still binds and shows
		// the latest count, 4.
		assertEquals("当前步 (4)", ((TextView) d.view("step_text")).getText().toString());
		d.tap("endBtn");
		StepUtils.stopStep();
		d.settle(0);
	}

	@Test
	public void stepsAreKeptWhileNoUserIsSignedIn() throws Exception {
		SharedPreferencesHandler.getSharedPreferences(d.app()).edit().putString("STEPS", "7").commit();
		// No user is signed in, so the new 3 steps are appended to the kept 7 as 7,3 instead of
		// being sent.
		new API_UpdataStep(d.app()).start("3");
		BackEnd.until(d, new Callable<Boolean>() {
			public Boolean call() {
				return !"7".equals(SharedPreferencesHandler.getSharedPreferences(d.app()).getString("STEPS", ""));
			}
		});
		assertEquals("7,3", SharedPreferencesHandler.getSharedPreferences(d.app()).getString("STEPS", ""));
	}

	@Test
	public void testScreenShowsTheCounterStates() throws Exception {
		StepUtils.initStep(d.app());
		ActivityStepTest screen = d.start(ActivityStepTest.class, new Intent());
		TextView text = (TextView) screen.findViewById(R.id.step_text);
		d.tap("startBtn");
		d.settle(0);
		d.walk(2);
		d.walk(4);
		d.settle(0);
		assertEquals("当前步 (4)", text.getText().toString());
		d.tap("endBtn");
		d.settle(0);
		// Tapping end replaces the count with the stopped label.
		assertEquals("记步停止...", text.getText().toString());
		RemenberStep.getInstance().ResetStep();
	}

	@Test
	public void samsungHealthRecordsAreSummedIntoQuarterHoursAndUploaded() throws Exception {
		BackEnd.login(d, "1", "demo@example.com");
		// Counting starts 40 minutes ago, so two quarter hours are complete, 0-15 and 15-30, while
		// the third ends after now.
		long start = System.currentTimeMillis() - 40 * MIN;
		SharedPreferencesHandler.getSharedPreferences(d.app()).edit().putLong("STEP_START_TIME", start).commit();
		// The record from 10 to 5 minutes before the start falls outside and is not counted.
		HealthDataStore.addStepRecord(start - 10 * MIN, start - 5 * MIN, 99);
		HealthDataStore.addStepRecord(start + MIN, start + 5 * MIN, 10);
		HealthDataStore.addStepRecord(start + 6 * MIN, start + 14 * MIN, 5);
		HealthDataStore.addStepRecord(start + 20 * MIN, start + 25 * MIN, 20);
		HealthDataStore.addStepRecord(start + 31 * MIN, start + 36 * MIN, 40);
		d.start(ItemlistActivity.class, new Intent());
		// The 10 and the 5 fall in the first quarter and the 20 in the second, giving 15,20; the
		// record at 31-36 waits, and the start moves to the end of the last counted record, 25
		// minutes in.
		untilSteps("1\t15,20\n");
		assertEquals(start + 25 * MIN, SharedPreferencesHandler.getSharedPreferences(d.app()).getLong("STEP_START_TIME", 0));
	}

	@Test
	public void samsungHealthRecordsAfterTheLastQuarterHourWaitForTheNextRead() throws Exception {
		BackEnd.login(d, "1", "demo@example.com");
		long start = System.currentTimeMillis() - 40 * MIN;
		SharedPreferencesHandler.getSharedPreferences(d.app()).edit().putLong("STEP_START_TIME", start).commit();
		HealthDataStore.addStepRecord(start + 31 * MIN, start + 36 * MIN, 40);
		d.start(ItemlistActivity.class, new Intent());
		untilSteps("1\t0,0\n");
		// Both complete quarters are empty, so 0,0 is sent and the start moves to the end of the
		// second quarter, 30 minutes in.
		assertEquals(start + 30 * MIN, SharedPreferencesHandler.getSharedPreferences(d.app()).getLong("STEP_START_TIME", 0));
	}

	@Test
	public void stepManagerUploadsEachIntervalsCountAndLogsIt() throws Exception {
		StepManager m = StepManager.getIntance();
		m.init(d.app(), "1", new android.os.Handler());
		m.startStep();
		d.walk(1);
		d.walk(9);
		d.settle(0);
		// sendStep is private, so it is called through reflection instead of waiting for the loop.
		Method send = StepManager.class.getDeclaredMethod("sendStep");
		send.setAccessible(true);
		send.invoke(m);
		untilSteps("1\t9\n");
		String log = new String(Files.readAllBytes(new File(d.app().getExternalFilesDir(null), "updata_step.log").toPath()), "UTF-8");
		// Each upload is also written to updata_step.log in the app's external files folder.
		assertTrue(log, log.contains("UID:1") && log.contains("Step:9"));
		m.stopStep();
		assertTrue(!RemenberStep.getInstance().isStartStep());

		java.util.Set<Thread> running = loops();
		m.startStep();
		d.settle(100);
		java.util.Set<Thread> started = loops();
		started.removeAll(running);
		// Starting again creates exactly one new upload loop, and after a stop and a restart that
		// loop must have ended.
		assertEquals(1, started.size());
		m.stopStep();
		m.startStep();
		d.settle(200);
		assertTrue(!started.iterator().next().isAlive());
		m.stopStep();
	}

	/** StepManager's upload loops that run. */
	static java.util.Set<Thread> loops() {
		java.util.Set<Thread> loops = new java.util.HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t.getClass().getEnclosingClass() == StepManager.class) {
				loops.add(t);
			}
		}
		return loops;
	}
}
