/*
 * Screen listing subordinates' sign-in and sign-out records. onCreate sets the shared list layout,
 * wires the title bar, and then builds a DepartSignInOutAdapter over an empty Sign list for the
 * getSubordinatePersonSigns command with empty params. The anonymous DbSynchronizeHandler parses
 * each received JSON object into a Sign and appends it to that same list, which the adapter reads
 * from.
 */
package com.eltetec.functions.subwork;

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

public class DepartSignSignInOutActivity extends BaseActivity {
	private DepartSignInOutAdapter mAdapter;
	private ListView mListView;

	private ArrayList<Sign> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initTopView and loadDate, since both look up views in this layout.
		setContentView(R.layout.activity_public_list);
		initTopView();
		loadDate();

	}

	private void loadDate() {
		try {
			DbSynchronizeHandler temp = new DbSynchronizeHandler() {
				@Override
				public void synchronizeObject(JSONArray jsonArray) {

					try {
						Sign sign;
						// A parse failure ends the loop, and signs added before it stay in the
						// list.
						for (int i = 0; i < jsonArray.length(); i++) {
							sign = JsonUtil.getSign(jsonArray.getJSONObject(i));
							data.add(sign);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public JSONArray getLocalData(Activity activity,
						JSONObject params, int start, int limit) {

					// No local rows are offered, whatever start and limit ask for.
					return new JSONArray();
				}
			};

			// The handler reads this field only when called, so assigning it here still gives the
			// adapter and the callback one shared list.
			data = new ArrayList<Sign>();
			mListView = (ListView) this.findViewById(R.id.listView);
			mAdapter = new DepartSignInOutAdapter(this, data, mListView, temp,
					CmdUrl.getSubordinatePersonSigns, new JSONObject());

			mListView.setAdapter(mAdapter);
			// The same adapter also serves as the scroll listener and, below, as the row click
			// listener.
			mListView.setOnScrollListener(mAdapter);

			/* 设置item的点击事件 */
			mListView.setOnItemClickListener(mAdapter);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 初始化头部控件以及设置题目 */
	private void initTopView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The back arrow closes the screen.
						finish();
					}
				});

		((TextView) findViewById(R.id.syrenia_topview_btnOk))
				.setVisibility(View.GONE);

		((TextView) findViewById(R.id.syrenia_topview_title)).setText(this
				.getResources().getString(R.string.depart_sign_inout));
	}
}
