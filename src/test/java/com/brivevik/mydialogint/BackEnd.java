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

	/** Runs the app until cond holds, at most 5 s. */
	static void until(Device d, java.util.concurrent.Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 100 && !cond.call(); i++) {
			d.settle(50);
		}
	}
}
