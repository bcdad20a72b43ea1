package com.brivevik.mydialogint;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

import host.AppRunner;
import host.Device;
import stubserver.StubServer;

/** A test of the app on the host's device, with the back end stand-in on a fresh output folder. */
@RunWith(AppRunner.class)
public abstract class AppTest {

	protected StubServer server;
	protected final Device d = new Device();

	@Before
	public void startBackEnd() throws Exception {
		server = BackEnd.start();
	}

	@After
	public void stopBackEnd() {
		server.stop();
	}
}
