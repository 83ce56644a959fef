/*
 * Fills the rows of a lazily loaded list of tasks the user has sent, and opens a task's chat
 * screen on tap. Rows are read from a TaskInfo list supplied by the owner, not from the JSON row
 * data the base adapter passes in. Each row shows the principal's icon, the subject, a progress
 * text whose wording depends on whether the task is handled, and a status icon.
 */
package com.eltetec.functions.task;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.chat.taskchat.TaskChatActivity;
import com.eltetec.entity.TaskInfo;
import com.eltetec.res.R;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;
import com.eltetec.widgets.viewadapter.LazyLoadImAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

class MyTaskSendedAdapter extends LazyLoadImAdapter implements AdapterView.OnItemClickListener {
	private Activity activity;
	private ArrayList<TaskInfo> data;

	public MyTaskSendedAdapter(Activity activity, ArrayList<TaskInfo> data,
							   ListView mClientListView, DbSynchronizeHandler dbSynchronizeHandler, CmdUrl cmdUrl, JSONObject jsonObject) {
		super(activity, mClientListView, dbSynchronizeHandler, cmdUrl, jsonObject);
		this.activity = activity;
		this.data = data;
	}

	/**
	 * Every call inflates a new row from the principal item layout shared with the other task
	 * lists.
	 */
	@Override
	protected View createItemView(View convertView, int position, ViewGroup parent) {
		return this.activity.getLayoutInflater().inflate(R.layout.activity_task_principal_item, parent, false);
	}

	@Override
	protected void updateItemView(int position, JSONObject itemData, View itemView) {

		// A position the list does not yet reach leaves the row as inflated.
		if(data != null && data.size() > position && data.size() != 0) {
			try {
				TaskInfo taskInfo = data.get(position);
				ImageView icon = (ImageView) itemView.findViewById(R.id.activity_task_princpil_item_icon);
				application.getIconService().getIconLoader()
						.requestIcon(taskInfo.getPrincipalGlobalId(), icon);
				ImageView state = (ImageView) itemView.findViewById(R.id.activity_task_princpil_item_state);
				TextView title = (TextView) itemView.findViewById(R.id.activity_task_princpil_item_title);
				TextView date = (TextView) itemView.findViewById(R.id.activity_task_princpil_item_date);
				if (!TextUtils.isEmpty(taskInfo.getSubject())) {
					title.setText(taskInfo.getSubject());
				}
				StringBuffer dateBuf = new StringBuffer();
				String princpName = "";
				if (!TextUtils.isEmpty(taskInfo.getPrincipalName())) {
					princpName = taskInfo.getPrincipalName();
				}

				// A handled task reads principal + "已经完成" and omits the date; otherwise the text
				// is "要求" + principal + date + "完成", with a missing date contributing nothing.
				if (taskInfo.isHandled()) {
					dateBuf.append(princpName).append("已经完成");
				} else {
					String planFinishDate = "";
					if (taskInfo.getPlannedFinishDate() != null) {
						planFinishDate = new SimpleDateFormat("MM月dd日").format(taskInfo.getPlannedFinishDate());
					}
					dateBuf.append("要求").append(princpName).append(planFinishDate).append("完成");
				}
				date.setText(dateBuf.toString());

				// Same icon rule as the other task lists: handled wins over late, and late picks
				// the y_time icon.
				if (taskInfo.isHandled()) {
					state.setBackgroundResource(R.drawable.task_finish);
				} else {
					if (taskInfo.isLate()) {
						state.setBackgroundResource(R.drawable.task_topview_y_time);
					} else {
						state.setBackgroundResource(R.drawable.task_topview_time);
					}
				}
			}catch (Exception ex){

			}
		}
	}

	/**
	 * Passes the tapped task's id, converted with String.valueOf, as "msgOwn" and its subject as
	 * "taskSubject" to TaskChatActivity.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		if(data != null && data.size() > position) {
			Intent intent = new Intent(activity, TaskChatActivity.class);
			intent.putExtra("msgOwn", String.valueOf(data.get(position).getTaskId()));
			intent.putExtra("taskSubject", data.get(position).getSubject());
			activity.startActivity(intent);
		}
	}

}
