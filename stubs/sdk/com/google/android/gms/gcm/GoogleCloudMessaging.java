/*
 * Stand-in for Google Play services' GCM client (not served by any registry here): the members the
 * app calls. register hands out one registration id for this install, whatever the senders named
 * (at least one); there is no push server.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static GoogleCloudMessaging instance;
	private String registrationId;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	public synchronized String register(String... senderIds) throws IOException {
		if (senderIds.length == 0) {
			throw new IOException("INVALID_SENDER");
		}
		if (registrationId == null) {
			registrationId = "gcm-" + UUID.randomUUID().toString();
		}
		return registrationId;
	}
}
