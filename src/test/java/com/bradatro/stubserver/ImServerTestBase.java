/*
 * Gives each subclass's tests a stub server built from the seed, with IM ports opened by startIm.
 * After each test it disconnects every ImConnection in open, closes every other entry as an
 * IoSession, and stops the server.
 */
package com.bradatro.stubserver;

import cn.pelmero.net.core.IoSession;

import com.syrenia.im.client.ImConnection;

import org.junit.After;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

/**
 * Test base: the stub server with its IM ports for each test; the new client's sessions and the
 * old client's connections a test puts in open are closed after it.
 */
abstract class ImServerTestBase {

	protected StubServer server;
	protected final List<Object> open = new ArrayList<Object>();

	@Before
	public void start() throws Exception {
		server = new StubServer(Store.load("stubs/server/seed.json"));
		// NewClient reads the v4 port back from the server, so no port number is fixed here.
		server.startIm(0, 0, 0, 30, null);
	}

	@After
	public void stop() throws Exception {
		for (Object o : open) {
			if (o instanceof ImConnection) {
				((ImConnection) o).disconnect();
			} else {
				((IoSession) o).close(true);
			}
		}
		server.stop();
	}
}
