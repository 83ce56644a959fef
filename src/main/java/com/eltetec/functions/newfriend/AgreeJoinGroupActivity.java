/*
 * Shows one request to join a group and lets the user approve it. The request is a stored Message
 * whose id arrives in the "messageId" intent extra. onCreate looks the message up and either calls
 * close() or passes it to init. init reads the applicant from attribute 1 (decoded contacts) and
 * the group id from attribute 2, fills the description and phone views, and wires the agree
 * button. A successful agreeGroup call deletes the stored message content and ends the activity.
 */
package com.eltetec.functions.newfriend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.ContactInfo;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.db.PersistException;
import com.eltetec.entity.MessageContent;
import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

public class AgreeJoinGroupActivity extends BaseActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agree_join_group);
		initTopView("申请入群");
		
		// A missing extra and an unknown id both end in close(), so init is only ever given a
		// non-null message.
		Intent intent = getIntent();
		if(intent.hasExtra("messageId")){
			Message message = application.getMessageService().getMessage(intent.getStringExtra("messageId"));
			if(message==null){
				close();
			}else{
				init(message);
			}
		}else{
			close();
		}
	}
	
	private void init(final Message message){
		// Starts as an empty array so that a ProtocolException leaves length 0. The block below is
		// then skipped, the views keep their layout defaults and the agree button gets no
		// listener.
		ContactInfo[] cts = new ContactInfo[0];
		try {
			cts = ContactInfo.decodeContacts(new PacketBuffer(message.getByteArrayAttribute(1)));
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
		if(cts!=null && cts.length>0){
			// Only the first decoded contact is used as the applicant; any further entries are
			// ignored.
			final ContactInfo c=cts[0];
			
			final String groupId = message.getStringAttribute(2);
			String groupName = application.getGroupService().getGroupName(groupId);
			
			// For example, nickname "Li", id "1001" and group name "G" give "Li(1001)-申请加入群-G".
			String desc = c.getNickName()+"("+c.getId()+")-申请加入群-"+groupName;
			TextView descTv = (TextView) findViewById(R.id.desc_tv);
			descTv.setText(desc);
			
			TextView mobileTv = (TextView) findViewById(R.id.mobile_tv);
			mobileTv.setText(c.getMobilePhone());
			
			Button agreeBt = (Button) findViewById(R.id.agree_bt);
			agreeBt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only a success callback is passed here, so nothing in this class reacts to a
					// failed approval.
					application.getGroupService().agreeGroup(groupId, c.getId(), new SuccessCallback<Command>() {
						
						@Override
						public void onResult(Command ret) {
							try {
								// The stored content is removed by the message's own id once
								// approval succeeds; a delete failure is only logged, and the
								// toast and finish still run.
								application.getEntityManager().delete(MessageContent.class, message.getId());
							} catch (PersistException e) {
								e.printStackTrace();
							}
							ToastUtil.showToast(application, "已同意加入群");
							finish();
						}
					});
				}
			});
		}
		
	}
	
	private void close(){
		ToastUtil.showToast(this, "没有找到消息数据或者这条消息已经被处理");
		finish();
	}

}
