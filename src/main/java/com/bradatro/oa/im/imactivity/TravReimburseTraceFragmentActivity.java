/*
 * Hosts a two-tab travel-reimbursement screen on BaseFragmentActivity: a trace tab with
 * TravReimburseTraceSessionsFragment and a sign tab with TravReimburseSignFragment. The top bar
 * takes its title from the "title" extra, and a visible back image finishes the activity.
 */
package com.bradatro.oa.im.imactivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imwedgit.TravReimburseSignFragment;
import com.bradatro.oa.im.imwedgit.TravReimburseTraceSessionsFragment;

import java.util.List;

public class TravReimburseTraceFragmentActivity extends BaseFragmentActivity {
	@Override
	protected void initTopView(BaseFragmentActivity baseFragmentActivity) {
		((TextView) baseFragmentActivity.findViewById(R.id.topbar_title)).setText(getIntent()
				.getStringExtra("title"));

		ImageView imageView = (ImageView) baseFragmentActivity.findViewById(R.id.topbar_back);
		imageView.setVisibility(View.VISIBLE);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TravReimburseTraceFragmentActivity.this != null) {
					TravReimburseTraceFragmentActivity.this.finish();
				}
			}
		});
	}

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		// Tabs are added in order, trace then sign, each with an index equal to its list position.
		// The returned 0 is handed back to BaseFragmentActivity.
		tabs.add(new TabInfo(0, getString(R.string.trace), TravReimburseTraceSessionsFragment.class));
		tabs.add(new TabInfo(1, getString(R.string.sign), TravReimburseSignFragment.class));
		return 0;
	}
}
