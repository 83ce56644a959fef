/*
 * Customer detail screen with three tabs: info, contacts and follow-up records. supplyTabs gives
 * these to BaseFragmentActivity as TabInfo entries, each with an id, a string-resource label and a
 * fragment class. initTopView sets the layout and puts the company name from the intent in the
 * title.
 */
package com.eltetec.functions.business;

import android.os.Bundle;

import com.eltetec.res.R;
import com.eltetec.widgets.activitys.BaseFragmentActivity;
import com.eltetec.widgets.activitys.TabInfo;

import java.util.List;

public class CustomerFragmentActivity extends BaseFragmentActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	}
	
	
	/**
	 * The tab ids 0, 1 and 2 match the order in which supplyTabs adds the tabs.
	 */
	public static final int TAB_CCOTACT = 1;
	public static final int TAB_CINFO = 0;
	public static final int TAB_CFOLLOW = 2;




	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		tabs.add(new TabInfo(
				TAB_CINFO, 
				getString(R.string.customer_info), 
				CustomerInfoFragment.class));
		tabs.add(new TabInfo(
				TAB_CCOTACT, 
				getString(R.string.main_tab_cotact), 
				CustomerContactsFragment.class));
		tabs.add(new TabInfo(
				TAB_CFOLLOW, 
				getString(R.string.followup_record), 
				HisFollowFragment.class));
		return 0;
	}
	
	@Override
	protected void initTopView(BaseFragmentActivity activity) {
		setContentView(R.layout.activity_default_fragment);
		// String concatenation turns a missing "customerCompanyName" extra into the title text
		// "null".
		initTopView(""+this.getIntent().getStringExtra("customerCompanyName"));
	}
}
