/*
 * Renders subordinates' tasks, one row per TaskInfo, grouped by principal, so a name header
 * appears only on the first row of each run with the same principal. Each row shows the subject, a
 * late or on-time icon, the avatar and a line naming the sender and the planned finish date. As in
 * the sign adapter, createItemView caches child views in a ViewHolder tag, and updateItemView
 * fills them from the shared list. Tapping a row stores the task again through the entity manager
 * and opens its task chat, and tapping the avatar opens the principal's contact details.
 */
package com.eltetec.functions.subwork;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.chat.taskchat.TaskChatActivity;
import com.eltetec.entity.TaskInfo;
import com.eltetec.res.R;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.activitys.ContactDetailsActivity;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;
import com.eltetec.widgets.viewadapter.LazyLoadImAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

class DepartTaskAdapter extends LazyLoadImAdapter implements AdapterView.OnItemClickListener {
	private Activity activity;
	private ArrayList<TaskInfo> data;
	private LayoutInflater inflater;
	public DepartTaskAdapter(Activity activity, ArrayList<TaskInfo> data,
			ListView mClientListView, DbSynchronizeHandler handler,
			CmdUrl command,  JSONObject params) {
		super(activity, mClientListView, handler, command,params);
		this.activity=activity;
		this.data=data;
		inflater=LayoutInflater.from(activity);
	}
	@Override
	protected View createItemView(View convertView, int position,
			ViewGroup parent) {
	    // Only a fresh row is inflated; a recycled one already carries its ViewHolder.
	    if(convertView==null)
		{
	    	ViewHolder viewHold=new ViewHolder();
			convertView=activity.getLayoutInflater().inflate(R.layout.activity_depart_task_adapter_item,parent,false);
			viewHold.icon=(ImageView)convertView.findViewById(R.id.icon);
			viewHold.topLin=(LinearLayout)convertView.findViewById(R.id.linname);
			viewHold.name=(TextView)convertView.findViewById(R.id.name);
			viewHold.taskTitleTxt=(TextView)convertView.findViewById(R.id.title);
			viewHold.imgState=(ImageView)convertView.findViewById(R.id.img_state);
			viewHold.finishTime=(TextView)convertView.findViewById(R.id.finishtime);
			viewHold.footLine=convertView.findViewById(R.id.foot_line);
			convertView.setTag(viewHold);
		}
		return convertView;
	}
	
	@Override
	protected void updateItemView(int position, JSONObject itemData, View convertView) {
		// Positions outside the list leave the recycled view unchanged.
		if(data==null||data.size()<=position||data.size()==0) return;
		final ViewHolder viewHold=(ViewHolder)convertView.getTag();
		
		try {
			final TaskInfo item=(TaskInfo)data.get(position);
			String currentPrincle=item.getPrincipal();
			if(position==0){
				viewHold.topLin.setVisibility(View.VISIBLE);
			}else{
				TaskInfo lastTaskInfo=(TaskInfo)data.get(position-1);
				String lastPrincle=lastTaskInfo.getPrincipal();
				// Grouping compares principal identifiers rather than display names; a null
				// principal on this row throws and is caught below.
				if(currentPrincle.equals(lastPrincle)){
					viewHold.topLin.setVisibility(View.GONE);
				}else{
					viewHold.topLin.setVisibility(View.VISIBLE);
				}
			}
			viewHold.name.setText(item.getPrincipalName());
			// The state icon is chosen only by isLate.
			if(item.isLate()){
				viewHold.imgState.setBackgroundResource(R.drawable.task_topview_y_time);
			}else{
				viewHold.imgState.setBackgroundResource(R.drawable.task_topview_time);
			}
			viewHold.taskTitleTxt.setText(item.getSubject());
			application.getIconService().getIconLoader().requestIcon(item.getPrincipalGlobalId(), viewHold.icon);
			StringBuffer dateBuf=new StringBuffer();
			String sendName=item.getSenderName();
			// The month has no leading zero and the day always has two digits; the line reads
			// sender name, 要求, the date, then 完成.
			String planFinishDate=new SimpleDateFormat("M月dd日").format(item.getPlannedFinishDate());
			dateBuf.append(sendName).append("要求").append(planFinishDate).append("完成");
			viewHold.finishTime.setText(dateBuf);
			
			// Reset to visible, because a recycled view may come from a row that hid the line.
			viewHold.footLine.setVisibility(View.VISIBLE);
			// A middle row hides its foot line when the next row has a different principal, which
			// closes off the group.
			if(position>0&&(data.size()-position)>1){
				if(item.getPrincipal().equals(data.get(position+1).getPrincipal())){
				}else{
					viewHold.footLine.setVisibility(View.GONE);
				}
			}
			
			// The last row never shows the foot line.
			if(position==(data.size()-1)){
				viewHold.footLine.setVisibility(View.GONE);
			}
			

			// The avatar opens contact details for the principal's global id, separately from the
			// row click.
			viewHold.icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(activity,ContactDetailsActivity.class);
					intent.putExtra("imNumber",item.getPrincipalGlobalId());
					activity.startActivity(intent);
				}
			});
		} catch (Exception e) {
			// Any failure is logged, and the row keeps whatever was set before it.
			e.printStackTrace();
			return;
		}
		
	}
	/**
	 * Child views of one task row, kept in the row's tag.
	 */
	static class ViewHolder{
		ImageView icon;
		TextView name;
		TextView taskTitleTxt;
		LinearLayout topLin;
		ImageView imgState;
		TextView finishTime;
		View footLine;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		
		if(data==null||data.size()<position) return;
		
		
		try {
			TaskInfo taskInfo=data.get(position);
			// Removes the stored copy of this task and persists the in-memory one before the chat
			// screen opens.
			application.getEntityManager().delete(taskInfo);
			application.getEntityManager().persist(taskInfo);
		
	    	Intent intent=new Intent(activity,TaskChatActivity.class);
        	// The chat is keyed by the task id as a string under "msgOwn", and the subject is
        	// passed under "taskSubject".
        	intent.putExtra("msgOwn",String.valueOf(taskInfo.getTaskId()));
        	intent.putExtra("taskSubject", taskInfo.getSubject());
        	activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		
	}
	
}
