/*
 * Runs both clients against one stub server and checks task sending in both directions through the
 * screens. In the first test, the subordinate logs in on the old client before the leader logs in
 * on the new one. The leader then sends an untitled task, which is refused, and two real ones. The
 * store is read directly to confirm what was kept, and each screen that should list the tasks is
 * checked. The second test sends a task from the old client's contact card, after a first send
 * without a finish date is refused. The private helpers share the picking, typing, dating and
 * sending steps, so both send paths end on the same checks.
 */
package com.bradatro.start;

import static com.bradatro.start.Screens.next;
import static com.bradatro.start.Screens.tap;
import static com.bradatro.start.Screens.type;
import static com.bradatro.start.Screens.untilShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.bradatro.oa.im.imactivity.ImFragmentActivity;
import com.bradatro.stubserver.StubServer;
import com.eltetec.chat.taskchat.CreateTaskActivity;
import com.eltetec.chat.taskchat.TaskChatActivity;
import com.eltetec.functions.task.TaskFragmentActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.widgets.activitys.RecentFragmentTemp;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Tasks, from the main screens after a real login: Alice (new client) sends Bob two tasks, from her
 * task tile and from the "+" menu of her chats, after one she forgot to title; Bob (old client,
 * logged in before) has them among his chats and in his task tile; Alice sees them among those she
 * sent and, as Bob's leader, among her subordinates' tasks. And Bob sends Alice one from his.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskFlowTest {

	private StubServer server;
	private EltetecApplication app;

	@Before
	public void start() throws Exception {
		app = (EltetecApplication) RuntimeEnvironment.getApplication();
		// One server serves both clients; the same server is later queried directly through its
		// store.
		server = Steps.bothClientsServer(app);
	}

	@After
	public void stop() throws Exception {
		Steps.stopBothClients(server);
	}

	@Test
	public void aliceSendsBobTasksThatHeHasOnTheOldClient() throws Exception {
		ImFragmentActivity bob = Steps.oldClientMain("13800000002", "bob123");
		Activity alice = Steps.newClientMain(app, "13800000001", "alice123");
		Steps.run(2000);

		// the task tile of her function tab
		Activity tasks = Screens.tile(alice, "任务");
		assertEquals(TaskFragmentActivity.class, tasks.getClass());
		// An empty title with null content: toBob returns early after checking that the create
		// screen stays open.
		sendTask(tasks, "", null);
		Screens.until(15000, () -> "主题不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("主题不能为空", ShadowToast.getTextOfLatestToast());
		sendTask(tasks, "Visit the harbour client", "bring the new price list");
		sendTaskFromChats(alice, "Call the depot", "");

		// the store: both tasks, Bob the principal
		JsonArray his = server.store.records.call("10002", "acme.company", "getMyTasks", "{}").getAsJsonArray("messages");
		assertEquals(2, his.size());
		assertEquals("Alice Wang", his.get(0).getAsJsonObject().get("senderName").getAsString());

		// her list of those she sent
		tap(tasks.getWindow().getDecorView(), "我发出的");
		untilShown(tasks, "Visit the harbour client");
		untilShown(tasks, "Call the depot");

		// Bob: the task among his chats, and in the tile's list of his own tasks
		untilShown(bob, "Visit the harbour client");
		Activity bobTasks = Screens.oldTile(bob, "任务");
		untilShown(bobTasks, "Call the depot");
		untilShown(bobTasks, "Visit the harbour client");
		tap(bobTasks.getWindow().getDecorView(), "Visit the harbour client");
		// Tapping the task in the subordinate's list opens its detail, which must show the content
		// typed for it.
		untilShown(next(bobTasks), "bring the new price list");

		// Alice, Bob's leader: her subordinates' tasks
		Activity subWork = Screens.tile(alice, "下属工作");
		subWork.findViewById(R.id.depart_work).performClick();
		Activity departments = next(subWork);
		departments.findViewById(R.id.depart_task).performClick();
		Activity departTasks = next(departments);
		String shown = untilShown(departTasks, "Visit the harbour client");
		// The returned text is the screen's text, used as the failure message and checked for the
		// subordinate's name.
		assertTrue(shown, shown.contains("Bob Li"));
	}

	@Test
	public void bobSendsAliceATaskFromTheOldClient() throws Exception {
		ImFragmentActivity bob = Steps.oldClientMain("13800000002", "bob123");
		Activity alice = Steps.newClientMain(app, "13800000001", "alice123");
		Steps.pass(2000);

		// his contacts tab: Alice's card, and 发任务 on it
		((ViewGroup) bob.findViewById(com.bradatro.oa.R.id.tab_title)).getChildAt(ImFragmentActivity.TAB_CONTACT).performClick();
		Steps.pass(500);
		// pulled down, as a user does to fetch the contacts from the server
		Steps.pullDown(bob.findViewById(com.bradatro.oa.R.id.refreshable_view));
		untilShown(bob, "Alice Wang");
		tap(bob.findViewById(com.bradatro.oa.R.id.activity_roster_expandableListView), "Alice Wang");
		Activity card = next(bob);
		tap(card.getWindow().getDecorView(), "发任务");
		Activity create = next(card);
		type(create.findViewById(com.bradatro.oa.R.id.activity_im_taskadd_title), "Price list for the fair");
		// sent before the finish date is picked: refused
		create.findViewById(com.bradatro.oa.R.id.syrenia_topview_btnOk).performClick();
		Screens.until(15000, () -> "完成日期不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("完成日期不能为空", ShadowToast.getTextOfLatestToast());
		create.findViewById(com.bradatro.oa.R.id.activity_im_taskadd_finishdate).performClick();
		// Confirming the date dialog is what sets the finish date before the second send.
		Screens.dialog().findViewById(com.bradatro.oa.R.id.dialog_sure).performClick();
		create.findViewById(com.bradatro.oa.R.id.syrenia_topview_btnOk).performClick();
		untilShown(next(create), "Price list for the fair");
		assertEquals("任务发送成功", ShadowToast.getTextOfLatestToast());

		// Alice: among her chats, and on her task tile's list of her own
		untilShown(alice, "Price list for the fair");
		Activity tasks = Screens.tile(alice, "任务");
		untilShown(tasks, "Price list for the fair");
		// Read as the sender, 10002: the newest sent task's principal must be the leader, 10001.
		assertEquals("10001", server.store.records.call("10002", "acme.company", "getMySendTasks", "{}")
				.getAsJsonArray("messages").get(0).getAsJsonObject().get("principal").getAsString());
	}

	/** 发任务: picks Bob, titles the task, picks the finish date and sends it; a task with no title stays. */
	private void sendTask(Activity tasks, String title, String content) throws Exception {
		// The top bar's OK button on the task screen opens the person picker that toBob answers.
		tasks.findViewById(R.id.syrenia_topview_btnOk).performClick();
		toBob(tasks, title, content);
	}

	/** 发任务 in the "+" menu of the main screen's chat tab: picks Bob, and as sendTask. */
	private void sendTaskFromChats(Activity main, String title, String content) throws Exception {
		// The "+" menu lives in the chats fragment's own view, not directly in the activity's
		// layout.
		Screens.fragment(main, RecentFragmentTemp.class).getView().findViewById(R.id.topbar_menu).performClick();
		Screens.tapInDialog("发任务");
		toBob(main, title, content);
	}

	/**
	 * Shared by both send paths. title must be non-null. content may be null only with an empty
	 * title, since the path that goes on to the chat screen calls content.length().
	 */
	private void toBob(Activity from, String title, String content) throws Exception {
		Screens.tapInDialog("Bob Li");
		Activity create = next(from);
		assertEquals(CreateTaskActivity.class, create.getClass());
		type(create.findViewById(com.bradatro.oa.R.id.activity_im_taskadd_title), title);
		// Null content leaves the content field untouched.
		if (content != null) {
			type(create.findViewById(com.bradatro.oa.R.id.activity_im_taskadd_context), content);
		}
		create.findViewById(com.bradatro.oa.R.id.activity_im_taskadd_finishdate).performClick();
		// The finish date is always picked here, so an empty title is the only refusal this helper
		// exercises.
		Screens.dialog().findViewById(com.bradatro.oa.R.id.dialog_sure).performClick();
		Steps.run(300);
		ScreenPrinter.print(create);
		create.findViewById(R.id.syrenia_topview_btnOk).performClick();
		// An untitled task must keep the create screen open after a short run; nothing else
		// happens on this path.
		if (title.length() == 0) {
			Steps.run(500);
			assertTrue(!create.isFinishing());
			return;
		}
		Activity chat = next(create);
		assertEquals(TaskChatActivity.class, chat.getClass());
		assertEquals("任务发送成功", ShadowToast.getTextOfLatestToast());
		untilShown(chat, title);
		// the task's head shows its content only when it has one
		assertEquals(content.length() > 0, chat.findViewById(R.id.task_chat_headview_contex).isShown());
	}
}
