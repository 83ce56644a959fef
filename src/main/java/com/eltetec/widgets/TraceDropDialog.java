/*
 * Shows a titled dialog listing the parts of one trace, one row per MySubLocation from the
 * TraceItem. The adapter both formats each row's time range and handles taps, opening
 * SingleGeoTraceActivity for the tapped part. createView sets the layout and hands the same
 * adapter to the list as data source and click listener.
 */
package com.eltetec.widgets;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.res.R;
import com.bradatro.oa.model.MySubLocation;
import com.eltetec.services.location.SingleGeoTraceActivity;
import com.eltetec.services.location.TraceItem;
import com.eltetec.utils.DateUtil;
import com.eltetec.widgets.viewadapter.baseadapter.AbstractAdapter;
import com.eltetec.widgets.viewadapter.baseadapter.BaseViewHolder;

public class TraceDropDialog extends BaseDialog {

	private Activity context;
	private String title;
	private TraceItem traceItem;

	public TraceDropDialog(Activity context, String title, TraceItem traceItem) {
		super(context);
		this.context = context;
		this.title = title;
		this.traceItem = traceItem;
	}

	@Override
	protected void createView() {

		setContentView(R.layout.default_dialog_list);
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		TraceDropDialogAdapter adapter = new TraceDropDialogAdapter(context, traceItem);
		((ListView) findViewById(R.id.listView)).setAdapter(adapter);
		((ListView) findViewById(R.id.listView)).setOnItemClickListener(adapter);

	}

	public class TraceDropDialogAdapter extends AbstractAdapter<MySubLocation> implements AdapterView.OnItemClickListener {

		private Activity context;
		private TraceItem traceItem;

		public TraceDropDialogAdapter(Activity context, TraceItem traceItem) {
			// The trace's location list is the adapter's data, and onItemClick reads the same list
			// by position.
			super(context, traceItem.getLocations(), R.layout.defaukt_adapter_item);
			this.context = context;
			this.traceItem = traceItem;
		}

		@Override
		public void convert(BaseViewHolder holder, MySubLocation item, int position) {
			StringBuffer time = new StringBuffer();
			if (item.getStartTime() != null && item.getEndTime() != null) {// 显示每天轨迹线由那几个部分组成
				// Only the day of the month is compared, so start and end on the same numbered day
				// of different months still use the short time-only format.
				if (DateUtil.dateToString(item.getStartTime(), "dd").equals(DateUtil.dateToString(item.getEndTime(), "dd"))) {
					// For example, a part from 8:05 to 9:30 on one day gives 8点5分—9点30分.
					time.append(DateUtil.dateToString(item.getStartTime(), "H点m分") + "—" + DateUtil.dateToString(item.getEndTime(), "H点m分"));
				} else {
					time.append(DateUtil.dateToString(item.getStartTime(), "M月d H点m分"));
					time.append("—").append(DateUtil.dateToString(item.getEndTime(), "M月d H点m分"));
				}
				if (!TextUtils.isEmpty(item.getDuration())) {
					time.append(" (").append(item.getDuration()).append(")");
				}
			}
			// If either time is null, the row text is set to an empty string.
			holder.setText(R.id.title, time.toString());
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MySubLocation item = traceItem.getLocations().get(position);
			// The tapped part's session id, subordinate name and IM number are passed as extras to
			// the single-trace screen.
			Intent intent = new Intent(context, SingleGeoTraceActivity.class);
			intent.putExtra("SessionId", item.getSessionId());
			intent.putExtra("name", item.getSubordinateName());
			intent.putExtra("imNumber", item.getImNumber());
			context.startActivity(intent);
		}
	}
}
