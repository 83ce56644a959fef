package com.eltetec.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import com.eltetec.client.UserInfo;
import com.eltetec.entity.Function;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

/**
 * The new client's function tiles (R.xml.functions) read through FunctionService: with every
 * function granted, each tile comes back and names an activity of the build. Whether the
 * manifest declares it is checked once the manifest declares activities at all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EltetecApplication.class)
public class FunctionsTableTest {

	@Test
	public void everyGrantedTileOpensAnActivity() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		// functions are stored per user and site, as after a login
		UserInfo user = new UserInfo();
		user.setLoginId("13800000001");
		user.setUserId("u1");
		user.setUserName("张三");
		app.getUserPreference().setUserInfo(user);
		app.getUserPreference().setLoginSite("im.messenger.example:8950");
		List<String> ids = new ArrayList<String>();
		XmlResourceParser xrp = app.getResources().getXml(R.xml.functions);
		for (int e = xrp.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xrp.next()) {
			if (e == XmlPullParser.START_TAG && xrp.getName().equals("function")) {
				ids.add(xrp.getAttributeValue(null, "id"));
				app.getEntityManager().persist(new Function(xrp.getAttributeValue(null, "id"), xrp.getAttributeValue(null, "name")));
			}
		}

		List<FunctionItem> items = app.getFunctionService().findLocalFunctions();

		List<String> found = new ArrayList<String>();
		for (FunctionItem item : items) {
			found.add(item.getId());
			assertActivity(app, item.getActivity());
		}
		assertEquals(ids, found);
	}

	@Test
	public void aTileWithNoStoredRowStaysHidden() throws Exception {
		EltetecApplication app = (EltetecApplication) RuntimeEnvironment.getApplication();
		UserInfo user = new UserInfo();
		user.setLoginId("13800000001");
		user.setUserId("u1");
		app.getUserPreference().setUserInfo(user);
		app.getUserPreference().setLoginSite("im.messenger.example:8950");
		// a web app's tile (app id _ function id), which the seed from R.xml.functions has no row for
		app.getFunctionService().updateFunctionVisibility("orders_orders", true);
		assertFalse(app.getFunctionService().getFunctionVisibilityForShow("orders_orders"));
	}

	private static void assertActivity(Context context, String name) throws Exception {
		Class<?> c = Class.forName(name);
		assertTrue(name + " is no Activity", Activity.class.isAssignableFrom(c));
		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
		if (info.activities != null && info.activities.length > 0) {
			// throws NameNotFoundException when the manifest does not declare it
			context.getPackageManager().getActivityInfo(new ComponentName(context, c), 0);
		}
	}
}
