/*
 * Shows every stored reply and like returned by ZoneService.findHisMessages in one list.
 */
package com.eltetec.chat.zone.activitys;

import android.os.Bundle;
import android.widget.ListView;

import com.eltetec.chat.zone.ZoneService;
import com.eltetec.chat.zone.adapter.GxZoneMyMessageListAdapter;
import com.eltetec.res.R;
import com.eltetec.widgets.activitys.BaseActivity;

/**
 * Lists the latest replies and likes on my zone posts, seen or not.
 */
public class GxZoneAllMsgActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gx_zone_my_items);
		initTopView("消息");
		ListView listView = (ListView) findViewById(R.id.content_view);
		// Unlike the unread screen, nothing is marked read here.
		listView.setAdapter(new GxZoneMyMessageListAdapter(this, ZoneService.getInstance(this).findHisMessages()));
	}
}
