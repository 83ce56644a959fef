/*
 * Fills the rows of a lazily loaded task list in which the user takes part, and opens a task's
 * chat screen when a row is tapped. Row content comes from the shared TaskInfo list handed in by
 * the owning fragment, which grows as the fragment's sync handler appends server results. The JSON
 * row data passed by the base adapter is not read. Each row shows the sender's icon, the subject,
 * a text built from sender, principal and planned finish date, and a status icon.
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

class MyTaskJoinAdapter extends LazyLoadImAdapter implements AdapterView.OnItemClickListener {
	private Activity activity;
	private ArrayList<TaskInfo> data;

	public MyTaskJoinAdapter(Activity activity, ArrayList<TaskInfo> data,
			ListView mClientListView, DbSynchronizeHandler dbSynchronizeHandler, CmdUrl cmdUrl, JSONObject jsonObject) {
		super(activity, mClientListView, dbSynchronizeHandler, cmdUrl, jsonObject);
		this.activity = activity;
		this.data = data;
	}

	/**
	 * Inflates a new row from the principal item layout on every call; convertView is not reused.
	 */
	@Override
	protected View createItemView(View convertView, int position, ViewGroup parent) {
		View view = this.activity.getLayoutInflater().inflate(R.layout.activity_task_principal_item, parent, false);
		return view;
	}

	@Override
	protected void updateItemView(int position, JSONObject itemData, View itemView) {
		// Positions at or beyond the list size are left unfilled, which covers rows the base
		// adapter asks for before the matching TaskInfo has been appended.
		if(data != null && data.size() > position && data.size() != 0) {
			try{
				TaskInfo oaTaskPrincipal = data.get(position);
				ImageView icon = (ImageView) itemView.findViewById(R.id.activity_task_princpil_item_icon);
				application.getIconService().getIconLoader()
						.requestIcon(oaTaskPrincipal.getSenderGlobalId(), icon);
				ImageView state = (ImageView) itemView.findViewById(R.id.activity_task_princpil_item_state);
				TextView title = (TextView) itemView.findViewById(R.id.activity_task_princpil_item_title);
				TextView date = (TextView) itemView.findViewById(R.id.activity_task_princpil_item_date);

				// An empty subject leaves the title text as it was inflated.
				if(!TextUtils.isEmpty(oaTaskPrincipal.getSubject())){
					title.setText(oaTaskPrincipal.getSubject());
				}

				StringBuffer dateBuf = new StringBuffer();
				String planFinishDate = "";
				if(oaTaskPrincipal.getPlannedFinishDate() != null) {
					// The planned date is formatted as a two-digit month and day with Chinese unit
					// characters; with no date the text is just left out.
					planFinishDate = new SimpleDateFormat("MM月dd日").format(oaTaskPrincipal.getPlannedFinishDate());
				}
				if(!TextUtils.isEmpty(oaTaskPrincipal.getSenderName())){
					dateBuf.append(oaTaskPrincipal.getSenderName());
				}
				dateBuf.append("要求");
				if(!TextUtils.isEmpty(oaTaskPrincipal.getPrincipalName())){
					dateBuf.append(oaTaskPrincipal.getPrincipalName());
				}
				// Text is sender + "要求" + principal + date + "完成"; with every part empty it
				// reduces to "要求完成".
				dateBuf.append(planFinishDate).append("完成");
				date.setText(dateBuf.toString());

				// Handled tasks show the finish icon whether or not they are late; of the open
				// ones, late tasks get the y_time icon and the rest the plain time icon.
				if(oaTaskPrincipal.isHandled()){
					state.setBackgroundResource(R.drawable.task_finish);
				} else {
					if(oaTaskPrincipal.isLate()){
						state.setBackgroundResource(R.drawable.task_topview_y_time);
					}else {
						state.setBackgroundResource(R.drawable.task_topview_time);
					}
				}
			}catch (Exception ex){

			}
		}
	}


	/**
	 * Bounds-checks the position against the list, then passes the task id as text under "msgOwn"
	 * and the subject under "taskSubject" to TaskChatActivity.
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
