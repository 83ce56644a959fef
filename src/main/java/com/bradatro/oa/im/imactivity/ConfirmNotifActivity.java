/*
 * Shows an incoming notice awaiting confirmation, identified by the msgOwn extra, with an image
 * that blinks through a Runnable reposting itself on mHandler. onCreate loads the NoticeChat,
 * redirects to NotifChatActivity if it is already confirmed, finishes if it has no creator, and
 * otherwise fills in the sender, title, time, group and icon. The confirm button marks the notice
 * confirmed on the server through markNoticeConfirmed, then updates local state and opens
 * NotifChatActivity. The later button only stores an unconfirmed state locally and finishes.
 * relace() stops the blinking and is called from both buttons and from onDestroy.
 */
package com.bradatro.oa.im.imactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.imnotices.NoticeChat;
import com.bradatro.oa.im.improvider.ImUnifyColleague;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import org.json.JSONObject;

public class ConfirmNotifActivity extends BaseActivity implements IOaInterface{

	/**
	 * Notice ID kept as a string from msgOwn; it is parsed to long for lookups and passed
	 * unchanged to updateConfirmState and to the server request.
	 */
	private String noticeId;
	private Handler mHandler=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notif_sorr);
		if(!getIntent().hasExtra("msgOwn"))
		{
			finish();
		}
		noticeId=getIntent().getStringExtra("msgOwn");
		try {
			// The Handler is created on the main thread; the first frame comes after 100 ms, and
			// runnable then reposts itself every 800 ms.
			mHandler=new Handler();
			mHandler.postDelayed(runnable, 100);
			// A null or non-numeric noticeId makes parseLong throw, which the outer catch only
			// prints; in that case the buttons below are never wired.
			NoticeChat chat=NoticeChat.getNoticeChat(this, Long.parseLong(noticeId));
		if(chat!=null&&chat.isNoticeConfirmed())
		{
			Intent intent=new Intent(ConfirmNotifActivity.this, NotifChatActivity.class);
			intent.putExtra("msgOwn", noticeId);
			startActivity(intent);
			finish();
		}
		// Only a notice with a creator ID is shown; a null chat or an empty creator finishes the
		// activity.
		if(chat!=null&&!TextUtils.isEmpty(chat.getNoticeCreateUserId()))
		{
			
		}else
		{
			finish();
		}
		Button activity_notif_sorr_ok=(Button) findViewById(R.id.activity_notif_sorr_ok);
		activity_notif_sorr_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// confireNotice is asynchronous, so relace() stops the blinking before the server
				// replies.
				confireNotice();
				relace();
			}
		});
		Button activity_notif_sorr_lateconfirm=(Button) findViewById(R.id.activity_notif_sorr_lateconfirm);
		activity_notif_sorr_lateconfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confireNoticeLate();
				relace();
			}
		});
			try {
				// When the stored sender name is just the creator ID, looks up the colleague's
				// display name and saves it back to the notice so later views show the name.
				if(chat.getNoticeUserName().equals(chat.getNoticeCreateUserId()))
				{
					ImUnifyColleague colleague=ImUnifyColleague.getRosterItemFromId(getApplicationContext(), chat.getNoticeCreateUserId());
					if(colleague!=null&&!TextUtils.isEmpty(colleague.getName()))
					{
						chat.setNoticeUserName(colleague.getName());
						chat.save(this);
					}
				}
				TextView activity_notif_sorr_sender=(TextView) findViewById(R.id.activity_notif_sorr_sender);
				activity_notif_sorr_sender.setText(chat.getNoticeUserName()+ getResources().getString(R.string.incoming_notice));
					TextView activity_notif_sorr_contex=(TextView) findViewById(R.id.activity_notif_sorr_contex);
					activity_notif_sorr_contex.setText(chat.getNoticeTitle());
					TextView activity_notif_sorr_sendtime=(TextView) findViewById(R.id.activity_notif_sorr_sendtime);
					// The creation date follows a fixed time label in the pattern yyyy-MM-dd
					// HH:mm.
					activity_notif_sorr_sendtime.setText("时间： "+  DateUtil.dateToString(chat.getNoticeCreateDate(),"yyyy-MM-dd HH:mm"));
					// The group line is filled only for notices that carry a group name.
					if(!TextUtils.isEmpty(chat.getNoticeGroupName()))
					{
						TextView activity_notif_sorr_groupname=(TextView) findViewById(R.id.activity_notif_sorr_groupname);
						activity_notif_sorr_groupname.setText(getResources().getString(R.string.notice_fromgroup)+ chat.getNoticeGroupName());
					}
						ImageView icon=(ImageView) findViewById(R.id.icon);
					 IconLoader.getInstace(this).RequestIcon(this, chat.getNoticeCreateUserId(), icon);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Records the notice as not yet confirmed locally, with no server call, then toasts and
	 * closes.
	 */
	private void confireNoticeLate()
	{
		NoticeChat.updateConfirmState(ConfirmNotifActivity.this, noticeId, false);
		ToastUtil.showToast(ConfirmNotifActivity.this, 0, getResources().getString(R.string.confirm_notice_late_please));
		finish();
	}
	
	private void confireNotice()
	{
			// The request body is {"id": noticeId}.
			JSONObject parms = JsonHelper.toJsonObject("id", noticeId);
			ServiceInvokers serviceInvokers = new ServiceInvokers();
			serviceInvokers.invoke(ConfirmNotifActivity.this, "markNoticeConfirmed", parms, getResources().getString(R.string.loading),
					new SuccessCallback<JSONObject>() {
						@Override
						public void onSuccess(JSONObject ret) {
							try {
						  		// Success needs an explicit true success flag; a missing or false
						  		// flag shows a failure toast and keeps the screen open.
						  		if (ret.has("success") && ret.getBoolean("success")) {	
							  			NoticeChat.updateConfirmState(ConfirmNotifActivity.this, noticeId, true);
							  			// After the local confirmed flag is set, insertConfirmMsg
							  			// adds a confirmation message for the notice before the
							  			// chat screen opens.
							  			NoticeChat.insertConfirmMsg(ConfirmNotifActivity.this, noticeId);							  			
										ToastUtil.showToast(ConfirmNotifActivity.this, 0, getResources().getString(R.string.confirm_notice_success));
										Intent intent=new Intent(ConfirmNotifActivity.this, NotifChatActivity.class);
										intent.putExtra("msgOwn", noticeId);
										startActivity(intent);
										finish();
								}else
								{
									ToastUtil.showToast(ConfirmNotifActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new FailureCallback() {
						@Override
						public void onFailure(Throwable e) {
							Log.d("Error", e.toString());
							// A request failure closes the screen without changing the local
							// confirm state.
							finish();
						}
					});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// If the notice is already confirmed when the screen resumes, opens the chat view
			// instead; a null chat or a bad ID throws and the exception is only printed.
			NoticeChat chat=NoticeChat.getNoticeChat(this, Long.parseLong(noticeId));
			if(chat.isNoticeConfirmed())
			{
				Intent intent=new Intent(ConfirmNotifActivity.this, NotifChatActivity.class);
				intent.putExtra("msgOwn", noticeId);
				startActivity(intent);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Tick counter advanced on each run; its parity picks the frame, so pro 1 shows notif_2 and
	 * pro 2 shows notif_1.
	 */
	int pro=0;
	// Alternates the notification image every 800 ms until relace() is called
	private Runnable runnable=new Runnable() {
		@Override
		public void run() {
			// Reposting before the frame update keeps the cycle going even if the update throws.
			mHandler.postDelayed(runnable, 800);
			pro++;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if(pro%2==0)
						{
							((ImageView)findViewById(R.id.activity_notif_sorr_img)).setBackgroundResource(R.drawable.notif_1);
						}else
						{
							((ImageView)findViewById(R.id.activity_notif_sorr_img)).setBackgroundResource(R.drawable.notif_2);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending posts of runnable so the loop does not outlive the activity.
		relace();
	}
	/**
	 * Can run more than once, from a button and again from onDestroy; removeCallbacks with nothing
	 * pending does nothing.
	 */
	public void relace()
	{
		try {
			if(mHandler!=null&&runnable!=null)
			{
				mHandler.removeCallbacks(runnable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
