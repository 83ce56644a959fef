/*
 * Shows the user's signs in a list. MySignListAdapter requests findMyPersonSign and passes each
 * JSON array to synchronizeObject. That method turns every entry into a Sign, fills its local file
 * fields from the database, and appends it to mData, the list the adapter also holds. getLocalData
 * returns an empty array, so nothing comes from local storage.
 */
package com.eltetec.functions.inoutsign;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.entity.Sign;
import com.eltetec.res.R;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySignListActivity extends BaseActivity {

	private ListView mClientListView;
	private MySignListAdapter m_adapter;
	private ArrayList<Sign> mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_public_list);

		initTopView();

		load();
	}

	private void load() {
		DbSynchronizeHandler dbSynchronizeHandler = new DbSynchronizeHandler() {
			@Override
			public void synchronizeObject(JSONArray jsonArray) {
				try {
					for (int i = 0; i < jsonArray.length(); i++) {
						Sign sign = JsonUtil.getSign(jsonArray.getJSONObject(i));
						// save is false, so existing rows are only read and nothing is created or
						// logged.
						InOutSignService.getInstance(MySignListActivity.this).setLocalFile(sign, false);
						mData.add(sign);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public JSONArray getLocalData(Activity mActivity, JSONObject reqObj, int searchFlag, int prereadRowCount) {
				JSONArray locArr = new JSONArray();
				return locArr;
			}
		};
		mClientListView = (ListView) findViewById(R.id.listView);
		// This same list object is handed to the adapter, so synchronizeObject fills the adapter's
		// data directly.
		mData = new ArrayList<Sign>();
		m_adapter = new MySignListAdapter(MySignListActivity.this, mData, mClientListView, dbSynchronizeHandler, CmdUrl.findMyPersonSign, new JSONObject());

		mClientListView.setAdapter(m_adapter);
		// The adapter also handles scrolling and item clicks for the list.
		mClientListView.setOnScrollListener(m_adapter);
		mClientListView.setOnItemClickListener(m_adapter);
	}

	private void initTopView() {
		ImageView goBackImg = (ImageView) findViewById(R.id.syrenia_topview_backimg);
		goBackImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MySignListActivity.this.finish();
			}
		});

		TextView titleTxt = (TextView) findViewById(R.id.syrenia_topview_title);
		titleTxt.setText(getResources().getString(R.string.my_signs));

		TextView rightTxt = (TextView) findViewById(R.id.syrenia_topview_btnOk);
		rightTxt.setVisibility(View.GONE);
	}
}
