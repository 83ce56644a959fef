package com.bradatro.stubserver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.im.imconnectionservice.GroupService;
import com.bradatro.start.Steps;
import com.eltetec.chat.ChatTypeEnum;
import com.eltetec.chat.ItemInfo;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.message.RecentChat;
import com.eltetec.widgets.activitys.RecentFragmentTemp;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test helper: a user's steps on the new client's chat screens: the recent chats of the main
 * screen, a chat's "more" grid, the messages a chat shows, waiting for what a step brings.
 */
final class ChatScreens {

	private ChatScreens() {
	}

	/** Runs the main looper until done gives true, at most timeMs; answers its last word. */
	static boolean until(Callable<Boolean> done, long timeMs) throws Exception {
		for (long end = System.currentTimeMillis() + timeMs; System.currentTimeMillis() < end;) {
			if (done.call()) {
				return true;
			}
			Steps.pass(50);
		}
		return done.call();
	}

	/** Opens the row of the main screen's recent chats whose subject holds subject, once it is there. */
	static Activity openRecent(final FragmentActivity main, final String subject) throws Exception {
		final ListView[] list = new ListView[1];
		final int[] row = {-1};
		until(new Callable<Boolean>() {
			public Boolean call() {
				for (Fragment f : main.getSupportFragmentManager().getFragments()) {
					if (f instanceof RecentFragmentTemp && f.getView() != null) {
						list[0] = (ListView) f.getView().findViewById(R.id.listView);
						for (int i = 0; i < list[0].getAdapter().getCount(); i++) {
							String s = ((RecentChat) list[0].getAdapter().getItem(i)).getSubject();
							if (s != null && s.contains(subject)) {
								row[0] = i;
								return true;
							}
						}
					}
				}
				return false;
			}
		}, 10000);
		assertNotNull("no recent chat \"" + subject + "\"", row[0] >= 0 ? list[0] : null);
		list[0].performItemClick(null, row[0], row[0]);
		return started(main);
	}

	/** The Activity that activity started last, as Android starts it. */
	static Activity started(Activity activity) throws Exception {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(activity.getClass().getSimpleName() + " started nothing", next);
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, next).setup().visible().get();
		Steps.pass(100);
		return a;
	}

	/** The old client's contacts list (its tab open) pulled down, as the user fetches his contacts and groups, until they are there. */
	static void pullForGroups(Activity main) throws Exception {
		final GroupService groups = GroupService.newGroupService(main);
		Steps.pullDown(main.findViewById(com.bradatro.oa.R.id.refreshable_view));
		assertTrue("the pull brought no groups", until(new Callable<Boolean>() {
			public Boolean call() {
				return !groups.getAvailableGroups().isEmpty();
			}
		}, 10000));
	}

	/** Presses the entry of type in a chat's "more" grid. */
	static void choose(Activity chat, ChatTypeEnum type) {
		AdapterView<?> grid = (AdapterView<?>) chat.findViewById(R.id.expand_chat_ways_main);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((ItemInfo) grid.getAdapter().getItem(i)).getChatType() == type) {
				grid.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no " + type + " in the chat's grid");
	}

	/** The messages a chat shows. */
	static List<MessageProperties> shown(Activity chat) {
		ListAdapter a = ((ListView) chat.findViewById(R.id.activity_chat_msg_listView)).getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		return new ArrayList<MessageProperties>(((ChatMessageAdapter) a).getMessages());
	}

	/** The bodies of the messages a chat shows. */
	static List<String> bodies(Activity chat) {
		List<String> list = new ArrayList<String>();
		for (MessageProperties m : shown(chat)) {
			list.add(m.getMsgBody());
		}
		return list;
	}

	/** The bodies of the messages an old client's chat shows. */
	static List<String> oldBodies(Activity chat) {
		ListAdapter a = ((ListView) chat.findViewById(com.bradatro.oa.R.id.activity_chat_msg_listView)).getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<String> list = new ArrayList<String>();
		for (com.bradatro.oa.im.improvider.ImMessage m : ((com.bradatro.oa.im.imwedgit.ChatMessageAdapter) a).getMessages()) {
			list.add(m.getMsgBody());
		}
		return list;
	}

	/** Clicks the view showing text, or the nearest clickable view around it. */
	static void press(View root, String text) {
		View v = find(root, text);
		assertNotNull("nothing shows \"" + text + "\"", v);
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Presses the item showing text in the pop-up menu over activity, and the Activity it starts. */
	static Activity fromPopup(Activity activity, String text) throws Exception {
		press(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
		return started(activity);
	}
}
