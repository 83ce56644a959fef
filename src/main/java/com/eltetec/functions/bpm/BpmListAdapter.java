/*
 * Binds process records to list rows and opens the chat screen for the row that is tapped. The
 * owning fragment passes in a list that its DbSynchronizeHandler fills page by page.
 * updateItemView reads that list by row position, builds a title from who started the process,
 * formats the start time, picks a state icon and requests the starter's avatar.
 */
package com.eltetec.functions.bpm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.BpmChatActivity;
import com.eltetec.chat.bpmchat.BpmState;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;
import com.eltetec.widgets.viewadapter.LazyLoadImAdapter;

import java.util.List;

import org.json.JSONObject;

public class BpmListAdapter extends LazyLoadImAdapter implements
		AdapterView.OnItemClickListener {
	private List<BpmInfo> mBpmInfos;
	private Activity activity;
	/**
	 * Id of the signed-in user, read once in the constructor. It is compared with each record's
	 * starter id to build the row title.
	 */
	private String myImnumber;

	public BpmListAdapter(Activity activity, List<BpmInfo> mBpmInfos,
			ListView mListView, DbSynchronizeHandler handler,
			CmdUrl command, JSONObject params) {
		super(activity, mListView, handler, command, params);
		this.mBpmInfos = mBpmInfos;
		this.activity = activity;
		 myImnumber = application.getUserPreference().getUserId();
	}

	@Override
	protected View createItemView(View convertView, int position,
			ViewGroup parent) {
		// Rows are inflated only when no recycled view is available. A recycled view already
		// carries its ViewHold tag from this branch.
		if (convertView == null) {
			ViewHold viewHold = new ViewHold();
			convertView = activity.getLayoutInflater().inflate(
					R.layout.bpm_process, parent, false);

			viewHold.textTitle = (TextView) convertView
					.findViewById(R.id.title);
			viewHold.textDate = (TextView) convertView.findViewById(R.id.time);
			viewHold.imgIcon = (ImageView) convertView.findViewById(R.id.icon);
			viewHold.imgState=(ImageView) convertView.findViewById(R.id.state);
			convertView.setTag(viewHold);
		}

		return convertView;
	}

	@Override
	protected void updateItemView(int position, JSONObject itemData, View itemView) {
	    // Skips rows whose position has no record yet. This can happen when the base adapter asks
	    // for a row before the handler has appended that page to mBpmInfos.
	    if(mBpmInfos==null||mBpmInfos!=null&&mBpmInfos.size()<=position){
	    	return;
	    }
		if (mBpmInfos != null && mBpmInfos.size() != 0) {
			ViewHold viewHold = (ViewHold) itemView.getTag();
			BpmInfo bpmInfo = mBpmInfos.get(position);

			try {
				StringBuffer title = new StringBuffer();
				// Processes the current user started get the title "我" + "的" + process name. Any
				// other process uses the starter's name in place of "我", e.g. "Alice的Leave".
				if(myImnumber.equals(bpmInfo.getStartUserGlobalId())){
					title.append("我");
				}else{
					title.append(bpmInfo.getStartUserName());
				}
				title.append("的").append(bpmInfo.getProcessName());
				viewHold.textTitle.setText(title.toString());
				viewHold.textDate.setText(DateUtil.dateToString(
						bpmInfo.getStartDate(),"M月d日 HH:mm"));
				
				
				
				// A null state falls back to the same icon as any state other than Running,
				// Finished or Canceled.
				if(bpmInfo.getBpmState()!=null){
					if (bpmInfo.getBpmState()==BpmState.Running) {
						viewHold.imgState.setBackgroundResource(R.drawable.task_topview_time);
					}else if(bpmInfo.getBpmState()==BpmState.Finished){
						viewHold.imgState.setBackgroundResource(R.drawable.task_finish);
					}else if(bpmInfo.getBpmState()==BpmState.Canceled){
						viewHold.imgState.setBackgroundResource(R.drawable.bpm_cancel);
					}else{
						viewHold.imgState.setBackgroundResource(R.drawable.task_topview_y_time);
					}
				}else {
					viewHold.imgState.setBackgroundResource(R.drawable.task_topview_y_time);
				}
				application
						.getIconService()
						.getIconLoader()
						.requestIcon(bpmInfo.getStartUserGlobalId(),
								viewHold.imgIcon);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The position indexes mBpmInfos directly. The record id is passed as a string under "msgOwn".
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent(activity,BpmChatActivity.class);
		intent.putExtra("msgOwn", String.valueOf(mBpmInfos.get(position).getId()));
		activity.startActivity(intent);
	}

	static class ViewHold {
		TextView textTitle; // 标题
		TextView textDate;// 时间
		ImageView imgIcon; // 图标
		ImageView imgState; // 状态图标
	}
}
