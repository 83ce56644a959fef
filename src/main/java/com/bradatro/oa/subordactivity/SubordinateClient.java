/*
 * Shows the customers of one subordinate, chosen by the "id" and "emName" extras. Loading goes
 * through SubordAdapter with the command "crmFindMemberCustomer" and params {"empId": id}. The
 * handler's synchronizeObject appends parsed customers to data, the same list the adapter reads
 * rows from by position. getLocalData always returns an empty array, so local data adds no rows.
 * search clears data and asks the adapter to search online with the typed text.
 */
package com.bradatro.oa.subordactivity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.Customer;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.platform.adapter.DbSynchronizeHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 下属的客户
 */

public class SubordinateClient extends BaseActivity implements IOaInterface
{
	/** ListView控件 **/
	private ListView mClientListView;

	/** 编辑控件 **/
	private EditText mEditTextCliet;

	private ArrayList<Customer> data;

	private SubordAdapter m_adapter;

	private OaApplication mApp;

	/** 顶部条头剧中textview */
	private TextView titleName;

	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clientele);
		mApp = (OaApplication) getApplication();
		id = getIntent().getStringExtra("id");
		// With either extra missing, a toast is shown and onCreate returns: the layout stays up,
		// but the list, search box and search button are never wired.
		if (TextUtils.isEmpty(id)
		        || TextUtils.isEmpty(getIntent().getStringExtra("emName")))
		{
			Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
			return;
		}
		mClientListView = (ListView) findViewById(R.id.clientlistView);
		mEditTextCliet = (EditText) findViewById(R.id.syrenia_search_box_input);
		titleName = (TextView) findViewById(R.id.wode);
		ImageView search = (ImageView) findViewById(R.id.syrenia_search_box_img);
		search.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				search();

			}
		});
		initView();
	}

	// 初始化界面数据
	private void initView()
	{
		titleName.setText(getIntent().getStringExtra("emName") + "的客户");
		try
		{
			DbSynchronizeHandler handler = new DbSynchronizeHandler()
			{

				@Override
				public void synchronizeObject(JSONArray jsonArray)
				{
					try
					{
						// Customers that arrive from the loader are parsed and appended, and the
						// adapter's rows then read them by position.
						ArrayList<Customer> list = JsonAnalysis.GetClient(
						        SubordinateClient.this, jsonArray, true);
						for (Customer c : list)
						{
							data.add(c);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}

				@Override
				public JSONArray getLocalData(Activity activity,
				        JSONObject params, int start, int limit)
				{

					// Local lookup yields nothing for any start and limit, so no rows come from
					// local data.
					return new JSONArray();
				}
			};
			// data is created before the adapter so that both the handler and the adapter share
			// this one list.
			data = new ArrayList<Customer>();
			// JSONObject.put returns the same object, which lets the params be built inline; a
			// JSONException from it lands in the catch below.
			m_adapter = new SubordAdapter(this, data, mClientListView,
			        handler, "crmFindMemberCustomer", new JSONObject().put(
			                "empId", id), mApp);

		}
		catch (JSONException e1)
		{

			e1.printStackTrace();
		}
		mClientListView.setAdapter(m_adapter);
		// The adapter also serves as the scroll and item-click listener, so the same object loads,
		// draws and opens customers.
		mClientListView.setOnScrollListener(m_adapter);
		mClientListView.setOnItemClickListener(m_adapter);
	}

	public void search()
	{
		String input = mEditTextCliet.getText().toString();
		// Old rows are cleared first so the search results do not get appended after the previous
		// list.
		data.clear();
		m_adapter.searchOnLine(input);
	}
}
