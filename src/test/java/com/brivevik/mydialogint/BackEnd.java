package com.brivevik.mydialogint;

import java.io.File;
import java.io.IOException;

import stubserver.StubServer;

/** The back end stand-in on a fresh output folder, for one test class. */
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
}
