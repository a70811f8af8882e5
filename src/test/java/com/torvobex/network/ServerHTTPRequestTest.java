/*
 * Checks that requests keep running after several fail early. Five POSTs that cannot be built go
 * first, then a JSON GET of the configuration must still reach the listener within five seconds.
 */
package com.torvobex.network;

import static org.junit.Assert.assertTrue;

import com.torvobex.AppRunner;
import com.torvobex.constants.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ServerHTTPRequestTest {

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
	}

	@Test
	public void requestsStillRunAfterFivePostsWhoseRequestCannotBeBuilt() {
		// A one-element array lets the anonymous listener hand the parsed JSON back to the test.
		final HashMap<?, ?>[] config = new HashMap<?, ?>[1];
		ServerHTTPRequest.HTTPDataReceivedListener listener = new ServerHTTPRequest.HTTPDataReceivedListener() {
			@Override
			public void dataReceived(String url, String data) {
			}

			@Override
			public void jsonDataReceived(String url, HashMap<String, Object> jsonData) {
				config[0] = jsonData;
			}

			@Override
			public void dataError(String url, int errorCode, String errorDesc) {
			}
		};
		// The request can't be built from an address with a space, so each of these ends its worker.
		for (int i = 0; i < 5; i++)
			ServerHTTPRequest.getInstance().POSTOnThread("http://no such/", null, null, listener);
		ServerHTTPRequest.getInstance().JSON_GETOnThread(new AppConstants().configURL(), listener);
		// Only jsonDataReceived fills the slot, so an error callback leaves it null and the wait
		// times out.
		assertTrue(AppRunner.idleUntil(() -> config[0] != null, 5000));
	}
}
