/*
 * Hosts a tabbed view of one person's work: a daily-report tab and a weekly-report tab, backed by
 * AllDailyPaperFragment and AllWeeklyPaperFragment, with the person's name in the title.
 */
package com.eltetec.functions.subwork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.eltetec.res.R;
import com.eltetec.widgets.activitys.BaseFragmentActivity;
import com.eltetec.widgets.activitys.TabInfo;

import java.util.List;

public class PersonWorkInfoFragmentActivity extends BaseFragmentActivity {
	public final static int TAB_DAILY_PAPER   = 0;
	public final static int TAB_WEEKLY_PAPER   = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		// Tabs are added in id order, daily then weekly, and the daily tab's id is returned to the
		// base class.
		tabs.add(new TabInfo(TAB_DAILY_PAPER, getString(R.string.daily_paper_p),
				AllDailyPaperFragment.class));
		tabs.add(new TabInfo(TAB_WEEKLY_PAPER, getString(R.string.weekly_paper_p),
				AllWeeklyPaperFragment.class));
		return TAB_DAILY_PAPER;
	}

	@Override
	protected void initTopView(BaseFragmentActivity activity) {
		setContentView(R.layout.activity_default_fragment);
		// Uses the "userName" extra that PersonListActivity sets; without it, string concatenation
		// yields "null 的工作".
		initTopView(getIntent().getStringExtra("userName")+" 的工作");

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 0x65:
				try {
					if (data.hasExtra("comment")) {
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				default:
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
