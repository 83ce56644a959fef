/*
 * Shows the user's own signs in a paged list. load builds a DbSynchronizeHandler whose
 * synchronizeObject parses each JSON item into a Sign, passes it to SignService.setLocalFile and
 * adds it to mData, the list that MySignListAdapter displays. The adapter gets the request name
 * findMyPersonSign with empty parameters and also acts as scroll and item-click listener.
 * getLocalData returns an empty array, so no rows come from local storage.
 */
package com.bradatro.oa.im.imactivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.SignService;
import com.bradatro.oa.im.improvider.Sign;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.platform.adapter.DbSynchronizeHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySignListActivity extends BaseActivity {

	private MySignListAdapter m_adapter;
	private ArrayList<Sign> mData;
	private ListView mClientListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_list);
		initTopView();
		load();
	}

	private void load() {
		DbSynchronizeHandler handler = new DbSynchronizeHandler() {
			@Override
			public void synchronizeObject(JSONArray jsonArray) {
				try {
					// An exception on any item ends the loop; signs added before it stay in the
					// list.
					for (int i = 0; i < jsonArray.length(); i++) {
						Sign sign = JsonAnalysis.getSign(jsonArray
								.getJSONObject(i));
						SignService.newInstance(MySignListActivity.this)
								.setLocalFile(sign, false);
						mData.add(sign);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public JSONArray getLocalData(Activity activity, JSONObject params,
					int start, int limit) {
				JSONArray locArr = new JSONArray();

				return locArr;
			}
		};
		mClientListView = ((ListView) findViewById(R.id.listView));
		// The handler adds into this same list, so it must exist before the adapter is built.
		mData = new ArrayList<Sign>();
		m_adapter = new MySignListAdapter(this, mData, mClientListView, handler,
				"findMyPersonSign", new JSONObject());
		mClientListView.setAdapter(m_adapter);
		mClientListView.setOnScrollListener(m_adapter);
		mClientListView.setOnItemClickListener(m_adapter);
	}

	private void initTopView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		TextView title = (TextView) findViewById(R.id.syrenia_topview_title);
		title.setText(getResources().getString(R.string.my_signs));
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(
				View.GONE);

	}
}
