/*
 * Lists subordinates' sign-ins by giving paging to DepartSignAdapter, together with the
 * getSubordinateSigns command and empty params. The handler defined here turns each JSON batch
 * into ImSign objects and appends them to data, the same list the adapter reads when it binds
 * rows. The adapter also acts as the list's scroll and item-click listener.
 */
package com.eltetec.functions.subwork;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.entity.ImSign;
import com.eltetec.res.R;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下级签到
 */
public class DepartSignActivity extends BaseActivity {
	private ArrayList<ImSign> data;
	private DepartSignAdapter mAdapter;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_list);
		initTopView();
		loadDate();
	}

	private void loadDate() {
		try {
			// The handler reads the data field when it runs, so data only has to be assigned
			// before synchronizeObject is called; it is set just below, before the adapter is
			// built.
			DbSynchronizeHandler handler = new DbSynchronizeHandler() {
				@Override
				public void synchronizeObject(JSONArray jsonArr) {
					try {
						ArrayList<ImSign> list = JsonUtil.getSubSign(jsonArr);
						// If conversion throws, addAll is never reached and this batch is skipped.
						data.addAll(list);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public JSONArray getLocalData(Activity activity, JSONObject params, int start, int limit) {
					// Gives an empty array for every start and limit.
					return new JSONArray();
				}
			};
			data = new ArrayList<ImSign>();
			mListView = (ListView) findViewById(R.id.listView);
			mAdapter = new DepartSignAdapter(this, data, mListView, handler, CmdUrl.getSubordinateSigns,new JSONObject());
			mListView.setAdapter(mAdapter);
			mListView.setOnScrollListener(mAdapter);
			mListView.setOnItemClickListener(mAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initTopView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.depart_sign));
	}
}
