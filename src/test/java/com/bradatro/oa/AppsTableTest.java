/*
 * Fills the permission table with one row per app in R.xml.apps, adds MainGridFragment to a bare
 * FragmentActivity and reads its grid. Every tile must name a loadable Activity class, and every
 * listed id must appear among the tiles. The service binding and the provider must both be in
 * place before the activity is built and the rows inserted.
 */
package com.bradatro.oa;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.bradatro.oa.model.AppInfo;
import com.bradatro.oa.provider.OaProviders;
import com.bradatro.oa.provider.UsePremission;
import com.bradatro.phonegap.PhoneGapActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

/**
 * The old client's function grid (R.xml.apps) read through MainGridFragment: with a permission
 * for every app, each app is shown and every tile names an activity of the build (a url tile PhoneGapActivity). Whether the
 * manifest declares it is checked once the manifest declares activities at all.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsTableTest {

	@Test
	public void everyPermittedAppOpensAnActivity() throws Exception {
		// Registers the service's binder before the main looper runs, so the bind the Application
		// made at start is answered with it.
		ServiceBinding.bindConnectionService(RuntimeEnvironment.getApplication());
		// Registered before the inserts below, which go through the content resolver.
		Robolectric.setupContentProvider(OaProviders.class, OaProviders.AUTHORITY);
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		List<String> ids = new ArrayList<String>();
		XmlResourceParser xrp = activity.getResources().getXml(R.xml.apps);
		// Walks the parser from its current event to END_DOCUMENT and acts only on app start tags;
		// other tags and any nesting are passed over.
		for (int e = xrp.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xrp.next()) {
			if (e == XmlPullParser.START_TAG && xrp.getName().equals("app")) {
				// Records each id for the final check; a tag with no id attribute adds null, which
				// no tile id can match.
				ids.add(xrp.getAttributeValue(null, "id"));
				ContentValues values = new ContentValues();
				values.put(UsePremission.OAPREMISSION, xrp.getAttributeValue(null, "id"));
				values.put(UsePremission.OAPREMISSIONNAME, xrp.getAttributeValue(null, "name"));
				// One row per app, with the id and name from the same tag, so every listed app has
				// its permission before the fragment loads.
				activity.getContentResolver().insert(UsePremission.CONTENT_URI, values);
			}
		}

		MainGridFragment fragment = new MainGridFragment();
		// Set before the commit, so the fragment is already marked visible when it is created.
		fragment.setUserVisibleHint(true);
		// commitNow runs the transaction at once, so getView below returns the created view.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

		GridView grid = (GridView) fragment.getView().findViewById(R.id.myGrid);
		List<String> shown = new ArrayList<String>();
		// Each adapter item is cast to AppInfo, so an item of another type fails the test with
		// ClassCastException.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			AppInfo app = (AppInfo) grid.getAdapter().getItem(i);
			shown.add(app.getId());
			// a url tile opens its page in PhoneGapActivity
			assertActivity(activity, app.getActivity() != null ? app.getActivity() : PhoneGapActivity.class.getName());
		}
		// containsAll only requires that every listed id appears; extra tiles or repeated ids
		// still pass.
		assertTrue(shown + " lacks one of " + ids, shown.containsAll(ids));
	}

	private static void assertActivity(Context context, String name) throws Exception {
		// Throws ClassNotFoundException for a name that is not on the test class path, which fails
		// the test before any assert.
		Class<?> c = Class.forName(name);
		assertTrue(name + " is no Activity", Activity.class.isAssignableFrom(c));
		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
		// Package info with a null or empty activities list skips the manifest lookup, so only the
		// class check applies.
		if (info.activities != null && info.activities.length > 0) {
			// throws NameNotFoundException when the manifest does not declare it
			context.getPackageManager().getActivityInfo(new ComponentName(context, c), 0);
		}
	}
}
