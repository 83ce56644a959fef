/*
 * Checks that a personal contact added on the stub server before the new client logs in reaches
 * the client's database with the time it was added. The record goes straight into
 * server.store.records as user 10003, and then the client logs in. Robolectric's main looper is
 * advanced past the sync delay, and the test polls the entity manager until a contact shows up.
 */
package com.bradatro.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bradatro.start.Steps;
import com.eltetec.entity.CrmPersonalContact;
import com.eltetec.services.connectservice.EltetecApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/** A personal contact's creation time reaches the new client's sync as the date it was added. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class PersonalContactDatesTest {

	private StubServer server;

	@After
	public void stop() throws Exception {
		StubRoute.clear();
		server.stop();
	}

	@Test
	public void aSyncedContactKeepsWhenItWasAdded() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		server = Steps.newClientServer(app);
		// Rounded down to the whole second, for example 1700000000987 to 1700000000000, so a
		// creation time kept only to the second is not counted as earlier than it.
		long before = System.currentTimeMillis() / 1000 * 1000;
		// as Carol's contact form adds it
		server.store.records.call("10003", "personal", "psnAddPersonalContact", "{\"name\":\"Zhang Wei\",\"mobile\":\"13900000011\",\"sex\":\"Male\"}");
		Steps.newClientMain(app, "13800000003", "carol123");
		// the client syncs the personal contacts 20 s after it connects
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		List<CrmPersonalContact> synced = null;
		// Polls every 100 until the list is non-empty or ten seconds pass; the time check runs
		// before each query.
		for (long end = System.currentTimeMillis() + 10000; synced == null || synced.isEmpty(); Steps.pass(100)) {
			assertTrue("no contact synced", System.currentTimeMillis() < end);
			synced = app.getEntityManager().query(CrmPersonalContact.class, null, null, null);
		}
		assertEquals("Zhang Wei", synced.get(0).getName());
		assertNotNull("no creation time", synced.get(0).getCreateTime());
		long created = synced.get(0).getCreateTime().getTime();
		assertTrue(created >= before && created <= System.currentTimeMillis());
	}
}
