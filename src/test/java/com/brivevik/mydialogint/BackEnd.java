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

	/** Runs the app until cond holds, at most 5 s. */
	static void until(Device d, java.util.concurrent.Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 100 && !cond.call(); i++) {
			d.settle(50);
		}
	}
}
