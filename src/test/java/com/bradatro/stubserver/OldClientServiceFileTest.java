/*
 * Drives the old client's customer-service chat in Robolectric to send a file, while a NewClient
 * logged in as the desk reads what arrives. The chat opens its "+" panel and the test takes the
 * picker intent the chat starts for a result. The file list's empty case is checked, and then that
 * intent is answered with a file written to the cache directory. The desk skips messages until
 * business type 31, then checks the sender, the attributes and the downloaded bytes.
 */
package com.bradatro.stubserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.GridView;

import cn.pelmero.net.core.IoSession;

import com.bradatro.oa.im.filemanage.FileListActivity;
import com.bradatro.oa.im.imactivity.ImFragmentActivity;
import com.bradatro.oa.im.imactivity.ServiceCenterChatActivity;
import com.bradatro.start.Steps;
import com.eltetec.services.connectservice.EltetecApplication;
import com.syrenia.im.protocol.v2.packets.v3.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A file the old client sends to customer service reaches the service desk, who can fetch it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class OldClientServiceFileTest {

	private StubServer server;
	/**
	 * Sessions the NewClient opens; stop closes them before the old client and server are stopped.
	 */
	private final List<IoSession> open = new ArrayList<IoSession>();

	@After
	public void stop() throws Exception {
		for (IoSession s : open) {
			s.close(true);
		}
		Steps.stopOldClient(server);
	}

	@Test
	public void aFileSentToCustomerServiceReachesTheDesk() throws Exception {
		server = Steps.oldClientServer();
		ImFragmentActivity main = Steps.oldClientMain("13800000001", "alice123");
		NewClient desk = new NewClient(server, open, "13900000000", "desk123");
		// as the main screen's menu opens it
		Activity chat = Robolectric.buildActivity(ServiceCenterChatActivity.class,
				new Intent(main, ServiceCenterChatActivity.class).putExtra("msgOwn", "")).setup().visible().get();
		// the "+" panel's file item, and the file the file list gives back
		GridView ways = (GridView) chat.findViewById(com.bradatro.oa.R.id.expand_chat_ways_main);
		// Position 2 is the third cell; getView builds that cell so the click carries a real view.
		ways.performItemClick(ways.getAdapter().getView(2, null, ways), 2, 2);
		// Pops the intent the chat started for a result; that same intent is answered below, so
		// the chat sees a reply to its own request.
		Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
		// with the storage card out the file list shows nothing, and back closes it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Activity list = Robolectric.buildActivity(FileListActivity.class, picker).setup().visible().get();
		// Down and up are both sent, as a real key press delivers them.
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(list.isFinishing());
		File invoice = new File(chat.getCacheDir(), "invoice-may.txt");
		byte[] content = "Invoice 1043, May".getBytes("UTF-8");
		Files.write(invoice.toPath(), content);
		// The chosen file goes back under the "selectFile" extra, and only after the empty-list
		// check, since the list activity is separate from this result.
		shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("selectFile", invoice));

		Message got;
		// Other messages may reach the desk first; the loop keeps taking until business type 31,
		// so it waits on desk.next for as long as that call does if the file never comes.
		do {
			got = desk.next(Message.class);
		} while (got.getBusinessType() != 31);
		assertEquals("10001", got.getFrom().getId());
		assertEquals("cus-svc", got.getFrom().getComponentId());
		assertEquals("Alice Wang", got.getStringAttribute(201));
		assertEquals("invoice-may.txt", got.getStringAttribute(255));
		// Attribute 258 holds the uploaded file's id as a UUID string, and downloading it must
		// give back exactly the bytes written above.
		assertArrayEquals(content, desk.download(UUID.fromString(got.getStringAttribute(258))));
	}
}
