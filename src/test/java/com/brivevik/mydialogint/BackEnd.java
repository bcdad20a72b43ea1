package com.brivevik.mydialogint;

import java.io.File;
import java.io.IOException;

import host.Device;
import stubserver.StubServer;

/** The back end stand-in on a fresh output folder, and a login stored as the welcome screen stores it. */
class BackEnd {

	static StubServer start() throws IOException {
		File out = new File("target/test-server");
		delete(out);
		return new StubServer(new File("stubs/server/data"), out, "127.0.0.1").start();
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}

	static MMR login(Device d, String uid, String email) {
		MMR app = (MMR) d.app();
		app.getSharedPreferences(app.getString(R.string.app_name), 0).edit().putString("UserID", uid)
				.putString("UserEmail", email).commit();
		app.setRegistered(true);
		return app;
	}

	/** Runs the app until the screen shown is of that class, at most 5 s. */
	static void until(final Device d, final Class<?> screen) throws Exception {
		until(d, new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return screen.isInstance(d.current());
			}
		});
		org.junit.Assert.assertEquals(screen, d.current() == null ? null : d.current().getClass());
	}

	/** The message of the open dialog, or null. */
	static String dialog(Device d) {
		android.app.Dialog dialog = d.dialog();
		return dialog instanceof android.app.AlertDialog ? "" + org.robolectric.Shadows.shadowOf((android.app.AlertDialog) dialog).getMessage() : null;
	}

	/** Files the back end stand-in holds, as "folder/name". */
	static java.util.List<String> stored(String folder) {
		java.util.List<String> names = new java.util.ArrayList<String>();
		File[] files = new File("target/test-server", folder).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			names.add(files[i].getName());
		}
		java.util.Collections.sort(names);
		return names;
	}

	/** The user's actions, as the start command reads them ("wait <ms>" lets the app work). */
	static void steps(Device d, String... lines) {
		for (String line : lines) {
			if (line.startsWith("wait ")) {
				d.settle(Long.parseLong(line.substring(5)));
			} else if (!d.act(line)) {
				throw new IllegalArgumentException(line);
			}
			d.settle(50);
		}
	}

	/** The stand-in's rows "questionId\tanswer" of answer set n. */
	static String answers(int n) throws IOException {
		return new String(java.nio.file.Files.readAllBytes(new File("target/test-server/answers/" + n + "/answers.tsv").toPath()), "UTF-8");
	}

	/** The survey list opening a survey, as a notification or the project's first survey opens it. */
	static void openSurvey(Device d, String id, String name) throws Exception {
		login(d, "1", "demo@example.com").GetUserId(d.app());
		d.start(ItemlistActivity.class, new android.content.Intent().putExtra("id", id).putExtra("name", name));
	}

	/** The media survey's three media questions watched, up to its media answer question. */
	static void toMediaAnswer(Device d) throws Exception {
		openSurvey(d, "102", "Media survey");
		until(d, BVDVideoplay.class);
		steps(d, "wait 2300", "tap Button_question_next", "wait 2300", "tap Button_question_next", "wait 2300", "tap Button_question_next");
		until(d, QuestionActivity.class);
	}

	/** The "msg" code an API thread hands its handler. */
	static int reply(Device d, Thread api) throws Exception {
		final int[] got = { 0 };
		java.lang.reflect.Field h = api.getClass().getDeclaredField("mHandler");
		h.setAccessible(true);
		h.set(api, new android.os.Handler() {
			public void handleMessage(android.os.Message m) {
				got[0] = m.getData().getInt("msg");
			}
		});
		api.start();
		until(d, new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return got[0] != 0;
			}
		});
		return got[0];
	}

	/** Runs the app until cond holds, at most 5 s. */
	static void until(Device d, java.util.concurrent.Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 100 && !cond.call(); i++) {
			d.settle(50);
		}
	}
}
