/*
 * Shows the follow-up history of one customer. onCreate builds a title from the "hisfollowtitle"
 * extra. Only when the "hisfollowid" extra is non-empty does initView set up a FollowAdapter that
 * requests "crmFindMyCustomerFollowup" with that id as customerId. Each batch of JSON given to the
 * adapter's handler is parsed into SunFollow items, each with its show flag cleared, and appended
 * to mData, the list the adapter holds.
 */
package com.bradatro.oa;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.SunFollow;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.platform.adapter.DbSynchronizeHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HisFollowupShowActivity extends BaseActivity implements IOaInterface {

	public ArrayList<SunFollow> mData;
	private FollowAdapter followAdapter;
	private ListView mLsitView;
	private OaApplication mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hisfollowshow);
		mApp = (OaApplication) getApplication();
		TextView title = (TextView) findViewById(R.id.hisfollowtitle);
		String titleName = getIntent().getStringExtra("hisfollowtitle");
		// An empty extra gives the generic label. A "|" after position 0 keeps only the text after
		// the first "|", so "12|abc" becomes "abc的跟进记录". A "|" at index 0 fails the > 0 test, and
		// the whole string is kept.
		if (TextUtils.isEmpty(titleName)) {
			title.setText("跟进记录");
		} else {
			if (titleName.indexOf("|") > 0) {
				title.setText(titleName.substring(titleName.indexOf("|") + 1, titleName.length()) + "的跟进记录");
			} else {
				title.setText(titleName + "的跟进记录");
			}
		}

		String id = getIntent().getStringExtra("hisfollowid");
		// Without an id, initView is not called and the list gets no adapter.
		if (!TextUtils.isEmpty(id)) {
			initView(id);
		}
	}

	private void initView(String id) {
		mLsitView = (ListView) findViewById(R.id.hisfollowlistView);
		try {

			DbSynchronizeHandler synchronizeHandler = new DbSynchronizeHandler() {

				@Override
				public void synchronizeObject(JSONArray arr) {
					try {
						ArrayList<SunFollow> arrayList = (ArrayList<SunFollow>) JsonAnalysis.getSubFollowUpLists(arr);
						// Each parsed item has its show flag cleared before it is added to the
						// shared list.
						for (SunFollow sunFollow2 : arrayList) {
							sunFollow2.setShow(false);
						}
						mData.addAll(arrayList);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public JSONArray getLocalData(Activity activity, JSONObject params, int start, int limit) {
					return new JSONArray();
				}
			};
			mData = new ArrayList<SunFollow>();
			// JSONObject.put can throw JSONException, which the catch below prints.
			JSONObject jsonObject = new JSONObject().put("customerId", id);
			followAdapter = new FollowAdapter(this, mData, mLsitView, synchronizeHandler, "crmFindMyCustomerFollowup", jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mLsitView.setAdapter(followAdapter);
		mLsitView.setOnScrollListener(followAdapter);
		mLsitView.setOnItemClickListener(followAdapter);
	}

}
