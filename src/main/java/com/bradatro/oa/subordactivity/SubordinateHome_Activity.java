/*
 * Hosts a subordinate's pages as three tabs, customers, follow-up records and a calendar, each an
 * activity started from an intent carrying values from the launching intent. The extras
 * "customerid", "emName" and "userId" must all be non-empty; otherwise only a toast is shown, no
 * layout is set and tHost stays null. Touches reaching this activity go to the gesture detector of
 * the follow-up or calendar tab when one of those is current.
 */
package com.bradatro.oa.subordactivity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.calendaractivity.MySuboridCalendarActivity;

public class SubordinateHome_Activity extends TabActivity {

	public static final String Tab1 = "Tab1";
	public static final String Tab2 = "Tab2";
	public static final String Tab3 = "Tab3";
	private TabHost tHost;
	
	private OaApplication mApp;
	private String id;
	private String emName;
	private String userID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		OaApplication mApps = (OaApplication) getApplication();
		// Read with getStringExtra, so the launcher must send these extras as strings.
		id = getIntent().getStringExtra("customerid");
		emName = getIntent().getStringExtra("emName");
		userID = getIntent().getStringExtra("userId");
		if(TextUtils.isEmpty(id) || TextUtils.isEmpty(emName) || TextUtils.isEmpty(userID)){
			
			Toast.makeText(SubordinateHome_Activity.this,"操作失败", Toast.LENGTH_SHORT).show();
		}else{
			Log.d("follows", id+"=============");
			setContentView(R.layout.subordinate_main);
			mApp = (OaApplication) getApplication();
			// getTabHost relies on the subordinate_main layout set just above.
			tHost = getTabHost();
			initHost();
		}
		
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	private void initHost() {
		
		// The customer and follow-up tabs take the id and name as "id" and "emName"; the calendar
		// tab takes the user id and name as "userID" and "userName".
		Intent intent1 = new Intent(this, SubordinateClient.class);		
		intent1.putExtra("id", id);
		intent1.putExtra("emName", emName);
		
		Intent intent2 = new Intent(this, SuborinateFollowUpActivity.class);
		intent2.putExtra("id", id);
		intent2.putExtra("emName", emName);
		
		Intent intent3 = new Intent(this, MySuboridCalendarActivity.class);
		intent3.putExtra("userID", userID);
		intent3.putExtra("userName", emName);
		
		tHost.addTab(tHost
				.newTabSpec(Tab1)
				.setIndicator(getView("客户", R.drawable.crm_customer))
				.setContent(intent1));
		tHost.addTab(tHost
				.newTabSpec(Tab2)
				.setIndicator(getView("跟进记录", R.drawable.crm_follow))
				.setContent(intent2));
		tHost.addTab(tHost
				.newTabSpec(Tab3)
				.setIndicator(getView("行事历", R.drawable.crm_follow))
				.setContent(intent3));
		
	}

	/**
	 * Builds a tab indicator from the hostitem1 layout with the given label and drawable resource.
	 */
	private View getView(String name, int crmCustomer) {

		View view = getLayoutInflater().inflate(R.layout.hostitem1, null);

		TextView title = (TextView) view.findViewById(R.id.host_txt);

		ImageView icon = (ImageView) view.findViewById(R.id.host_imageView);

		title.setText(name);
		icon.setImageResource(crmCustomer);
		return view;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Null when the extras check in onCreate failed and no tabs were created.
		if(null==tHost){
			return super.onTouchEvent(ev);
		}
		// Looks up the embedded activity of the current tab by its tag, Tab1, Tab2 or Tab3.
		Activity mActivit=getLocalActivityManager().getActivity(tHost.getCurrentTabTag());
		if(null!=mActivit){
			// For these two tabs the detector's result becomes the touch result; any other tab
			// falls back to default handling.
			if(mActivit instanceof SuborinateFollowUpActivity){
				SuborinateFollowUpActivity followUpActivity=(SuborinateFollowUpActivity) mActivit;
				return followUpActivity.detector.onTouchEvent(ev);
			}else if(mActivit instanceof MySuboridCalendarActivity){
				MySuboridCalendarActivity followUpActivity=(MySuboridCalendarActivity) mActivit;
				return followUpActivity.detector.onTouchEvent(ev);
			}
			return super.onTouchEvent(ev);
		}else{
			return super.onTouchEvent(ev);
		}
		
	}

}
