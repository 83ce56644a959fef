/*
 * Checks the team calls of the command-255 interface against the stub server, as a leader (10001)
 * and as a plain member (10002) make them. call() wraps a method name and JSON arguments into
 * command 255 and returns the reply's messages, which are a JSONArray or a Boolean depending on
 * the method. trace() uploads one session of evenly spaced points through command 150 and returns
 * its id, so later queries can be matched against it. The server and the open session list come
 * from ImServerTestBase.
 */
package com.bradatro.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.eltetec.services.location.TraceDateItem;
import com.eltetec.utils.JsonUtil;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.ext.GeoTraceInfo;
import com.syrenia.im.protocol.v2.ext.GeoTraceItem;
import com.syrenia.im.protocol.v2.packets.v3.Command;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * What a leader's team calls answer, and to whom: the users of the departments he leads and of
 * those below them, never others.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TeamRecordsTest extends ImServerTestBase {

	private static final String DOMAIN = "acme.company";

	/** Command 255 as the user's client sends it; the reply's "messages". */
	private static Object call(NewClient c, String user, String method, String json) throws Exception {
		// Attribute 1 carries the method name and attribute 2 its JSON arguments; the reply's
		// attribute 1 is itself JSON, and only its messages value is returned.
		Command cmd = NewClient.command(user, DOMAIN, 255);
		cmd.setStringAttribute(1, method);
		cmd.setStringAttribute(2, json);
		return new JSONObject(c.ask(cmd).getStringAttribute(1)).get("messages");
	}

	/** Trace points of one session, a minute apart, as the trace upload (Command 150) sends them. */
	private static UUID trace(NewClient c, String user, Date start, int points) throws Exception {
		UUID session = UUID.randomUUID();
		List<GeoTraceItem> items = new ArrayList<GeoTraceItem>();
		// Point i is i minutes after start, and its latitude is i × 1000 above the first point.
		// Three points starting at t therefore span t to t + 120000 ms, the length checked for
		// Bob's older session.
		for (int i = 0; i < points; i++) {
			GeoTraceItem item = new GeoTraceItem();
			item.setTraceSessionId(session);
			item.setTraceTime(new Date(start.getTime() + i * 60000L));
			item.setLatitude(31230416 + i * 1000);
			item.setLongitude(121473701);
			items.add(item);
		}
		GeoTraceInfo info = new GeoTraceInfo();
		info.setTraceItems(new ArrayList<GeoTraceItem>(items));
		PacketBuffer buffer = new PacketBuffer();
		info.encode(buffer);
		Command upload = NewClient.command(user, DOMAIN, 150);
		upload.setByteArrayAttribute(1, buffer.toByteArray());
		// The reply is not checked, so a failed upload only shows up in the later session counts.
		c.ask(upload);
		return session;
	}

	@Test
	public void onlyTheLeaderSeesHisTeam() throws Exception {
		NewClient alice = new NewClient(server, open, "13800000001", "alice123");
		NewClient bob = new NewClient(server, open, "13800000002", "bob123");
		// Bob records one offline sign with a remark and one person sign-in, so the leader's sign
		// queries have something to return.
		call(bob, "10002", "signWithoutPhotoOffline", "{\"x\":\"31.2\",\"y\":\"121.4\",\"remark\":\"depot\",\"time\":\"2026-03-02 10:00:00\"}");
		call(bob, "10002", "personSignIn", "{\"x\":\"31.2\",\"y\":\"121.4\",\"place\":\"depot\"}");

		// Alice leads Sales, and so North Sales under it, where Bob is
		JSONArray members = (JSONArray) call(alice, "10001", "getMyTeamMember", "{\"query\":\"North\"}");
		assertEquals(1, members.length());
		assertEquals("10002", members.getJSONObject(0).getString("userId"));
		assertEquals("Bob Li", members.getJSONObject(0).getString("userName"));
		// Dave is outside Alice's team, so a name search for him yields an empty array, not an
		// error.
		assertEquals(0, ((JSONArray) call(alice, "10001", "findMyMember", "{\"query\":\"Dave\"}")).length());
		// start 0 with limit 7 asks for the first page; its first entry is Bob's offline sign,
		// identified by its remark.
		assertEquals("depot", JsonUtil.getSubSign((JSONArray) call(alice, "10001", "getSubordinateSigns", "{\"start\":\"0\",\"limit\":\"7\"}")).get(0).getRemark());
		assertEquals("10002", JsonUtil.getSign(((JSONArray) call(alice, "10001", "getSubordinatePersonSigns", "{}")).getJSONObject(0)).getUserId());
		// Leadership is answered per department id: true for 3, false for 2.
		assertTrue((Boolean) call(alice, "10001", "isDepartmentLeader", "{\"id\":\"3\"}"));
		assertFalse((Boolean) call(alice, "10001", "isDepartmentLeader", "{\"id\":\"2\"}"));

		// Bob leads nobody
		for (String method : new String[] {"getMyTeamMember", "getSubordinateSigns", "getSubordinatePersonSigns", "getDailyAbsentUsers"}) {
			// The method name is the assertion message, so a failure says which call leaked
			// members.
			assertEquals(method, 0, ((JSONArray) call(bob, "10002", method, "{}")).length());
		}
		assertFalse((Boolean) call(bob, "10002", "isDepartmentLeader", "{\"id\":\"3\"}"));
	}

	@Test
	public void traceSessionsAreTheCallersAndHisTeamsByDay() throws Exception {
		NewClient alice = new NewClient(server, open, "13800000001", "alice123");
		NewClient bob = new NewClient(server, open, "13800000002", "bob123");
		// Dave of Service, outside Alice's team, once verified
		Store.User d = server.store.users.get("10004");
		d.state = "NORMAL";
		d.mobileVerified = true;
		d.mustResetPassword = false;
		NewClient dave = new NewClient(server, open, "13800000004", "dave123");
		// Exactly 24 hours earlier, so Bob's three-point session lands on the day before the other
		// sessions.
		Date day1 = new Date(System.currentTimeMillis() - 86400000L);
		Date day2 = new Date();
		UUID aliceSession = trace(alice, "10001", day2, 2);
		trace(bob, "10002", day1, 3);
		trace(bob, "10002", day2, 2);
		trace(dave, "10004", day2, 2);

		// the new client's history: days, newest first, each with the users' sessions
		List<TraceDateItem> days = JsonUtil.getMySubHisLoction((JSONArray) call(alice, "10001", "getGeoTraceSessionsTeam", "{\"start\":\"0\",\"limit\":\"6\"}"));
		// Two days, newest first. Today holds Alice's and Bob's sessions, with Dave's left out,
		// and the day before holds only Bob's.
		assertEquals(2, days.size());
		assertEquals(2, days.get(0).getTraceItems().size());
		assertEquals(1, days.get(1).getTraceItems().size());
		assertEquals("Bob Li", days.get(1).getTraceItems().get(0).getUserName());
		// 120000 ms is the span of three points a minute apart.
		assertEquals(120000, days.get(1).getTraceItems().get(0).getLocations().get(0).getEndTime().getTime()
				- days.get(1).getTraceItems().get(0).getLocations().get(0).getStartTime().getTime());
		// one user of the team, as the old client's flat list; one outside it gives nothing
		JSONArray bobs = (JSONArray) call(alice, "10001", "getGeoTraceSessions", "{\"userId\":\"10002\"}");
		// Asked for one team member, the flat list gives both of Bob's sessions, one per day.
		assertEquals(2, bobs.length());
		assertEquals("10002", bobs.getJSONObject(1).getString("imNumber"));
		// A user outside the caller's team yields an empty list rather than an error.
		assertEquals(0, ((JSONArray) call(alice, "10001", "getGeoTraceSessions", "{\"userId\":\"10004\"}")).length());
		// Bob sees his own, not his leader's
		JSONArray own = (JSONArray) call(bob, "10002", "getGeoTraceSessions", "{}");
		// Without a userId, Bob gets his own two sessions.
		assertEquals(2, own.length());
		assertEquals(0, ((JSONArray) call(bob, "10002", "getGeoTraceSessions", "{\"userId\":\"10001\"}")).length());
		// A leader asking for her own id gets her own session back, matched by the id trace()
		// returned.
		assertEquals(aliceSession.toString(), ((JSONArray) call(alice, "10001", "getGeoTraceSessions", "{\"userId\":\"10001\"}")).getJSONObject(0).getString("id"));
	}

	@Test
	public void absentAreTheTeamMembersWithNothingThatDay() throws Exception {
		NewClient alice = new NewClient(server, open, "13800000001", "alice123");
		for (String method : new String[] {"getDailyAbsentUsers", "getDailyPlanAbsentUsers"}) {
			// Both daily calls must give the same single entry for the same day: the team member
			// with no record on it, with his name, global id and department.
			JSONArray absent = (JSONArray) call(alice, "10001", method, "{\"date\":\"2026-03-02\"}");
			assertEquals(method, 1, absent.length());
			assertEquals("Bob Li", absent.getJSONObject(0).getString("userName"));
			assertEquals("10002", absent.getJSONObject(0).getString("userGlobalId"));
			assertEquals("North Sales", absent.getJSONObject(0).getString("orgName"));
		}
		// The week form of the query must also give exactly one absent user.
		assertEquals(1, ((JSONArray) call(alice, "10001", "getWeekAbsentUsers", "{\"week\":\"2026-10\"}")).length());
	}
}
