/*
 * Walks Alice through the new client's public account screens against a stub server. She starts
 * with an empty followed list, searches once with no match and once with a match, and follows the
 * account. She then reads its details, certification, history and an article in the browser, and
 * finally unfollows it. Two helpers build Callables polled by Screens.until: one on the latest
 * toast and one on a list's row count. The server is stopped in finally whatever the outcome.
 */
package com.eltetec.chat.publicaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.start.ScreenPrinter;
import com.bradatro.start.Screens;
import com.bradatro.start.Steps;
import com.bradatro.stubserver.StubRoute;
import com.bradatro.stubserver.StubServer;
import com.eltetec.res.R;
import com.eltetec.services.browser.BrowserActivity;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.widgets.activitys.ContactFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Public accounts from the contacts tab: Alice searches the seed's accounts, follows one, reads what
 * it has sent her and unfollows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class PublicAccountsTest {

	@Test
	public void searchFollowReadAndUnfollowFromTheContactsTab() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		StubServer server = Steps.newClientServer(app);
		try {
			FragmentActivity main = (FragmentActivity) Steps.newClientMain(app, "13800000001", "alice123");
			Steps.run(2000);
			Screens.forgetStarted();
			((ViewGroup) main.findViewById(R.id.l3)).getChildAt(0).performClick();
			Steps.run(500);
			Screens.tap(Screens.fragment(main, ContactFragment.class).getView(), app.getString(R.string.public_account));
			Activity followed = Screens.next(main);
			final ListView mine = (ListView) followed.findViewById(R.id.account_list_view);
			Steps.run(1000);
			// Nothing is followed yet, so the list starts empty.
			assertEquals(0, mine.getAdapter().getCount());

			followed.findViewById(R.id.topbar_menu).performClick();
			Activity search = Screens.next(followed);
			EditText keyword = (EditText) search.findViewById(R.id.syrenia_search_box_input);
			// the harmless mistake: a name no account has
			keyword.setText("bicycles");
			search.findViewById(R.id.syrenia_search_box_img).performClick();
			assertTrue(Screens.until(5000, toastIs("没有找到相关公众号")));
			// Clears the recorded toasts so that later checks see only toasts shown after this
			// point.
			ShadowToast.reset();
			keyword.setText("acme");
			search.findViewById(R.id.syrenia_search_box_img).performClick();
			final ListView found = (ListView) search.findViewById(R.id.clientlistView);
			// Exactly one account matches acme.
			assertTrue(Screens.until(5000, rows(found, 1)));
			ScreenPrinter.print(search);
			Screens.tap(found, "Acme News");
			Activity info = Screens.next(search);
			// Before following, the button reads 关注.
			assertEquals("关注", ((TextView) info.findViewById(R.id.has_focus_bt)).getText().toString());
			info.findViewById(R.id.has_focus_bt).performClick();
			assertTrue(Screens.until(5000, toastIs("关注成功")));
			Screens.giveBack(search, info);
			Screens.giveBack(followed, search);
			// Once results are handed back, the followed list is polled until it holds the new
			// account.
			assertTrue(Screens.until(5000, rows(mine, 1)));

			// what the account has sent reaches her chat with it
			Screens.tap(mine, "Acme News");
			info = Screens.next(followed);
			// followed: 进入公众号 at the end of the scroll below the title
			Screens.seen(info.findViewById(R.id.has_focus_bt));
			// its certification: every line of it on the screen, or in the scroll below the title
			Screens.seen(info.findViewById(R.id.belong_name_layout));
			info.findViewById(R.id.belong_name_layout).performClick();
			Activity certified = Screens.next(info);
			final View lines = certified.getWindow().getDecorView();
			// The certification screen must show ten content_text lines, each then checked as
			// fully seen after a layout pass.
			assertTrue(Screens.until(5000, () -> Screens.byId(lines, R.id.content_text).size() == 10));
			Steps.pass(100);
			for (View line : Screens.byId(lines, R.id.content_text)) {
				Screens.seen(line);
			}
			certified.finish();
			// its history opens her chat with it
			Screens.tap(info.getWindow().getDecorView(), "查看历史消息");
			Activity chat = Screens.next(info);
			String shown = Screens.printed(chat, "Spring catalogue", "Welcome to Acme News");
			assertTrue(shown, shown.contains("Spring catalogue") && shown.contains("Welcome to Acme News"));
			// the catalogue's articles, one below the other, as her finger moves the chat
			Steps.pullDown(chat.findViewById(R.id.activity_chat_msg_listView));
			final View articles = chat.getWindow().getDecorView();
			// After the pull, exactly one title_tv line stands below the catalogue's top title.
			assertTrue(Screens.until(5000, () -> Screens.byId(articles, R.id.title_tv).size() == 1));
			Screens.seen(Screens.byId(articles, R.id.top_title).get(0));
			Screens.seen(Screens.byId(articles, R.id.title_tv).get(0));
			// the catalogue's cover opens its first article
			Screens.tap(articles, "Spring catalogue");
			Activity browser = Screens.next(chat);
			assertEquals(BrowserActivity.class, browser.getClass());
			// its share choices, whole within the dialog
			browser.findViewById(R.id.topbar_menu).performClick();
			View menu = Screens.dialog().getWindow().getDecorView();
			Steps.pass(300);
			for (String choice : new String[] {"发送给好友", browser.getString(R.string.share_to_qq)}) {
				View share = Screens.all(menu).stream()
						.filter(v -> v instanceof TextView && choice.equals(((TextView) v).getText().toString())).findFirst().get();
				android.graphics.Rect whole = new android.graphics.Rect();
				// Each share choice must be visible at its full, non-zero height, and the choice
				// is the failure message.
				assertTrue(choice, share.getGlobalVisibleRect(whole) && whole.height() == share.getHeight() && share.getHeight() > 0);
			}
			chat.finish();

			// and she unfollows it
			Screens.tap(info.getWindow().getDecorView(), "取消关注");
			// Unfollowing asks first, and dialog_sure confirms it.
			Screens.dialog().findViewById(R.id.dialog_sure).performClick();
			assertTrue(Screens.until(5000, toastIs("已取消关注")));
			Screens.giveBack(followed, info);
			// The followed list is empty again.
			assertTrue(Screens.until(5000, rows(mine, 0)));
		} finally {
			StubRoute.clear();
			server.stop();
		}
	}

	/** Whether the latest toast (since the last reset) says text. */
	private static Callable<Boolean> toastIs(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Compares text with the latest toast recorded since the last reset.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	private static Callable<Boolean> rows(final ListView list, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// A list without an adapter yet counts as not matching, so polling continues
				// instead of throwing.
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		};
	}
}
