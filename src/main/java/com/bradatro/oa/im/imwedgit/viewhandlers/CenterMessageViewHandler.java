/*
 * Shows centered system lines in the extend_task_close layout, each as body text followed by the
 * time of day. The constructor inflates the view and wires the inherited date view. bindMessage
 * runs the superclass binding, then sets the text built by getMessageBody. For message type 1 the
 * body is prefixed with the sender's name, looked up through the service chosen by the message's
 * component id prefix.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.view.View;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.GroupService;
import com.bradatro.oa.im.imconnectionservice.NoticeService;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imconnectionservice.TaskService;
import com.bradatro.oa.im.improvider.ImMessage;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;

/**
 * 用于显示通常的中央系统消息。
 * 
 *
 */
public class CenterMessageViewHandler extends AbstractMessageViewHandler {
	
	private ChatMessageAdapter adapter;
	
	private View convertView;
	private TextView messageBody;
	
	
	public CenterMessageViewHandler(ChatMessageAdapter adapter) {
		this.adapter=adapter;
		
		convertView=adapter.getActivity().getLayoutInflater().inflate(R.layout.extend_task_close, null);
		dateTimeView=(TextView) convertView.
				findViewById(R.id.chat_datetime);
		messageBody=(TextView) convertView.findViewById(R.id.extend_task_close);
	}

	protected String getMessageBody(ImMessage message, int position,
			ChatMessageAdapter adapter) {
		String resStr="";
		
		// Type 0 and any type other than 1 produce the same text: body, two spaces, then HH:mm.
		// For example, body "Joined" at 14:05 gives "Joined  14:05".
		if(message.getMsgType()==0){
			resStr=message.getMsgBody()+"  "+DateUtil.dateToString(message.getMsgTime(), "HH:mm");
		}
		else if(message.getMsgType()==1){

			String name="";
			// An own message uses RosterService's name for the current user. A received message
			// picks TaskService, NoticeService or GroupService by its task., notice. or groupchat.
			// prefix. A received message with none of these prefixes keeps the empty name, so no
			// colon is added.
			if(!message.isMsgReceive()){
				
				RosterService rosterService=RosterService.newInstance(activity);
				name=rosterService.getMyName()+": ";
				
			}
			else if(message.getMsgComponentId().startsWith("task.")){

				name=TaskService.newTaskService(adapter.getActivity().getApplicationContext()).getTaskMemberShowName(message.getMsgSenderId(), message)+": ";
				
			}
			else if(message.getMsgComponentId().startsWith("notice.")){

				name=NoticeService.newNoticeService(adapter.getActivity().getApplicationContext()).getNoticeMemberShowName(message.getMsgSenderId(), message)+": ";
				
			}
			else if(message.getMsgComponentId().startsWith("groupchat.")){
				// Group member names are looked up by getMsgOwn and the sender id, whereas the
				// task and notice lookups take the sender id and the message.
				GroupService groupService=GroupService.newGroupService(adapter.getActivity().getApplicationContext());
				name=groupService.getGroupMemberShowName(message.getMsgOwn(), message.getMsgSenderId())+": ";
			}

			resStr=name+message.getMsgBody()+"  "+DateUtil.dateToString(message.getMsgTime(), "HH:mm");
			
		}else{
			resStr=message.getMsgBody()+"  "+DateUtil.dateToString(message.getMsgTime(), "HH:mm");
		}
		return resStr;
	}

	@Override
	public void bindMessage(ImMessage message, int position,
			ChatMessageAdapter adapter) {
		
		super.bindMessage(message, position, adapter);
		
		messageBody.setText(getMessageBody(message, position, adapter));
	}

	@Override
	public View getView() {		
		return convertView;
	}

}
