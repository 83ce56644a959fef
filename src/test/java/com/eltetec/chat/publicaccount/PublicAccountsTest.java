package com.eltetec.chat.publicaccount;

import static com.bradatro.start.ScreenSteps.giveBack;
import static com.bradatro.start.ScreenSteps.next;
import static com.bradatro.start.ScreenSteps.tap;
import static com.bradatro.start.ScreenSteps.tapRow;
import static com.bradatro.start.ScreenSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.start.ScreenPrinter;
import com.bradatro.start.ScreenSteps;
import com.bradatro.start.Steps;
import com.bradatro.stubserver.StubRoute;
import com.bradatro.stubserver.StubServer;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.widgets.activitys.ContactFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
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
			ScreenSteps.forgetStarted(main);
			((ViewGroup) main.findViewById(R.id.l3)).getChildAt(0).performClick();
			Steps.run(500);
			tap(ScreenSteps.fragment(main, ContactFragment.class).getView(), app.getString(R.string.public_account));
			Activity followed = next(main, 5000);
			final ListView mine = (ListView) followed.findViewById(R.id.account_list_view);
			Steps.run(1000);
			assertEquals(0, mine.getAdapter().getCount());

			followed.findViewById(R.id.topbar_menu).performClick();
			Activity search = next(followed, 5000);
			EditText keyword = (EditText) search.findViewById(R.id.syrenia_search_box_input);
			// the harmless mistake: a name no account has
			keyword.setText("bicycles");
			search.findViewById(R.id.syrenia_search_box_img).performClick();
			assertTrue(until(toastIs("没有找到相关公众号"), 5000));
			ShadowToast.reset();
			keyword.setText("acme");
			search.findViewById(R.id.syrenia_search_box_img).performClick();
			final ListView found = (ListView) search.findViewById(R.id.clientlistView);
			assertTrue(until(rows(found, 1), 5000));
			ScreenPrinter.print(search);
			tapRow(found, "Acme News");
			Activity info = next(search, 5000);
			assertEquals("关注", ((TextView) info.findViewById(R.id.has_focus_bt)).getText().toString());
			info.findViewById(R.id.has_focus_bt).performClick();
			assertTrue(until(toastIs("关注成功"), 5000));
			giveBack(info);
			giveBack(search);
			assertTrue(until(rows(mine, 1), 5000));

			// what the account has sent reaches her chat with it
			tapRow(mine, "Acme News");
			info = next(followed, 5000);
			info.findViewById(R.id.has_focus_bt).performClick();
			Activity chat = next(info, 5000);
			Steps.run(1000);
			String shown = ScreenPrinter.print(chat);
			assertTrue(shown, shown.contains("Spring catalogue") && shown.contains("Welcome to Acme News"));
			chat.finish();

			// and she unfollows it
			info.findViewById(R.id.public_account_business_scope_layout).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
			assertTrue(until(toastIs("已取消关注"), 5000));
			giveBack(info);
			assertTrue(until(rows(mine, 0), 5000));
		} finally {
			StubRoute.clear();
			server.stop();
		}
	}

	/** Whether the latest toast (since the last reset) says text. */
	private static Callable<Boolean> toastIs(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	private static Callable<Boolean> rows(final ListView list, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		};
	}
}
