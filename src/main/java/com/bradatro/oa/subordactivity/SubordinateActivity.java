/*
 * Lists the current user's subordinates returned by "findMyMember". Tapping one opens
 * SubordinateHome_Activity with that member's ids and name. A popup from the top button leads to
 * the daily-follow and daily-new-customer screens. onCreate's order matters: popBtn must be found
 * before initPopupWin and initView use it, and initView creates the ListView and an empty list
 * before loadSubordinate's callback puts a new adapter on it.
 */
package com.bradatro.oa.subordactivity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.MyDeparent;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 *
 * 我的下属
 */
public class SubordinateActivity extends BaseActivity 
	implements AdapterView.OnItemClickListener,IOaInterface 
{
	/** ListView控件 */
	private ListView mListView;
	/** 数据集合 */
	private ArrayList<MyDeparent> mData;
	/** 列表适配器 */
	private MyAdapters myAdapter;
	/** 弹出菜单按钮 */
	private Button popBtn;
	/** PopupWindow */
	private PopupWindow popupWin;
	/** 应用实例 */
	private OaApplication mApp ;
	
	public static boolean isubordinateActivitys = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mApp=(OaApplication) getApplication();
		setContentView(R.layout.activity_subordinate);
		this.popBtn = (Button) findViewById(R.id.subclient_popwindow_btn);
		initPopupWin();
		initView();
		loadSubordinate();
	}
	// 创建PopupWindow窗口
	public void initPopupWin()
	{
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.subclient_showpopwind,
		        null);
		Button dailyFollowBtn = (Button) view
		        .findViewById(R.id.dailybutton1);
		Button dailyNewBtn = (Button) view.findViewById(R.id.dailybutton2);
		dailyFollowBtn.setVisibility(View.VISIBLE);
		dailyNewBtn.setVisibility(View.VISIBLE);
		dailyFollowBtn.setText(getResources().getString(
		        R.string.dailyfollow));
		dailyNewBtn.setText(getResources().getString(R.string.dailynew));
		dailyFollowBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				startActivity(new Intent(SubordinateActivity.this,
				        SubordinateDailyFollowActivity.class));
				// popupWin is assigned further down in this method; the listeners only read it on
				// click, by which time it is set.
				popupWin.dismiss();
			}
		});
		dailyNewBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				startActivity(new Intent(SubordinateActivity.this,
				        SubordinateDailyNewCustActivity.class));
				popupWin.dismiss();
			}
		});
		// 产生一个PopupWindow实列
		popupWin = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置焦点
		popupWin.setFocusable(true);
		// Outside touches are enabled together with a background drawable, which older Android
		// versions need before a tap outside dismisses the popup.
		popupWin.setOutsideTouchable(true);
		popupWin.setBackgroundDrawable(new BitmapDrawable());
	}
	/**
	 * 加载下属
	 */
	private void loadSubordinate()
	{
		ServiceInvokers invokers=new ServiceInvokers();
		// This service call sends no parameters.
		invokers.invoke(this, "findMyMember", (JSONObject)null, 
				this.getResources().getString(R.string.loading), 
				new SuccessCallback<JSONObject>()
				{
					@Override
					public void onSuccess(JSONObject ret) 
					{
						// mData is replaced by the parsed list and a new adapter is built on it,
						// so onItemClick indexes the same list that is displayed.
						mData = JsonAnalysis.GetDeparent(ret);
						for (MyDeparent deparent:mData)
						{
							Log.d("lll", deparent.toString());
						}
						myAdapter = new MyAdapters(
								SubordinateActivity.this, mData);
						mListView.setAdapter(myAdapter);
					}
				},
				new FailureCallback() 
				{
					@Override
					public void onFailure(Throwable e) 
					{
						Log.d("Error", "Error", e);
						Log.d("Error", "获取数据失败", e);
						// On failure, the empty list from initView stays on screen.
						Toast.makeText(SubordinateActivity.this,
								"获取数据失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 *
	 * 初始化界面控件
	 */
	private void initView()
	{
		this.mListView = (ListView) findViewById(R.id.Subordinate_listView);
		this.mData = new ArrayList<MyDeparent>();
		this.myAdapter = new MyAdapters(SubordinateActivity.this,mData);
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(this);
		this.popBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The popup drops down beneath the button, shifted 20 pixels down.
				popupWin.showAsDropDown(popBtn, 0, 20);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	        long id)
	{
		// The list has no header views, so the click position indexes mData directly.
		String empId = mData.get(position).getId();
		String userId = mData.get(position).getUserId();
		// Employee id, name and user id are all required; if any is empty, the tap only shows a
		// failure toast.
		if (TextUtils.isEmpty(empId)
		        || TextUtils.isEmpty(mData.get(position).getEmName())
		        || TextUtils.isEmpty(userId))
		{
			Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, SubordinateHome_Activity.class);
		// The employee id travels under the "customerid" key.
		intent.putExtra("customerid", empId);
		intent.putExtra("emName", mData.get(position).getEmName());
		intent.putExtra("userId", userId);
		startActivity(intent);
	}

}
