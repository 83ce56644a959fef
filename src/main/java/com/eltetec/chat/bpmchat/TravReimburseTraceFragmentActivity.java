/*
 * Hosts two tabs for a travel reimbursement: a trace tab backed by
 * TravReimburseTraceSessionsFragment and a sign tab backed by TravReimburseSignFragment.
 * initTopView sets the content layout and takes the title from the intent extra.
 */
package com.eltetec.chat.bpmchat;

import com.eltetec.res.R;
import com.eltetec.widgets.activitys.BaseFragmentActivity;
import com.eltetec.widgets.activitys.TabInfo;

import java.util.List;

/**
 * 出差报销信息
 */
public class TravReimburseTraceFragmentActivity extends BaseFragmentActivity {

	@Override
	protected void initTopView(BaseFragmentActivity activity) {
		setContentView(R.layout.activity_default_fragment);
		initTopView(getIntent().getStringExtra("title"));
	}

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		tabs.add(new TabInfo(0, getString(R.string.trace),
				TravReimburseTraceSessionsFragment.class));
		tabs.add(new TabInfo(1, getString(R.string.sign),
				TravReimburseSignFragment.class));
		return 0;
	}
}
