/*
 * Lists the unread replies and likes from ZoneService.findUnReadMessages, then sets READ to 1 on
 * every ZoneHisMsgIds row whose READ is 0.
 */
package com.eltetec.chat.zone.activitys;

import android.content.ContentValues;
import android.os.Bundle;
import android.widget.ListView;

import com.eltetec.chat.zone.ZoneService;
import com.eltetec.chat.zone.adapter.GxZoneMyMessageListAdapter;
import com.eltetec.db.PersistException;
import com.eltetec.entity.ZoneHisMsgIds;
import com.eltetec.res.R;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.widgets.activitys.BaseActivity;

/**
 * Lists the zone replies and likes not seen yet, and marks them seen.
 */
public class GxZoneUnReadMsgActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gx_zone_my_items);
		initTopView("新消息");
		ListView listView = (ListView) findViewById(R.id.content_view);
		// The query runs before the update below, so the rows it returns are taken while still
		// unread.
		GxZoneMyMessageListAdapter adapter = new GxZoneMyMessageListAdapter(this, ZoneService.getInstance(this)
				.findUnReadMessages());
		listView.setAdapter(adapter);
		ContentValues values = new ContentValues();
		values.put(ZoneHisMsgIds.READ, 1);
		// A failed update is only logged; the list still shows, and the rows keep READ 0.
		try {
			application.getEntityManager().update(ZoneHisMsgIds.class, values, QueryWhereUtil.toWhereClause(ZoneHisMsgIds.READ),
					new Object[] { 0 });
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
	}
}
