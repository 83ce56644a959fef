/*
 * Shows status-bar notifications for new chat messages, always under one fixed id, so each new one
 * replaces the last. If the message belongs to the chat that is currently active, showNotification
 * only vibrates. Otherwise it counts the message and its sender, allows at most one notification
 * per 5 seconds, and switches to a generic title and main-activity intent once more than one
 * sender is pending. cancelNotificationView resets the count, the sender list and the throttle
 * clock, then removes the notification. All of this state lives in plain instance fields with no
 * synchronization.
 */
package com.eltetec.services.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;

import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.Logger;
import com.eltetec.utils.MainViewService;
import com.bradatro.oa.im.imutil.SharedPreferencesUtil;
import com.eltetec.utils.voiceset.VoiceListActivity;
import com.eltetec.utils.voiceset.VoiceService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MsgNotificationUtil {
	
	private EltetecApplication application;
	/**
	 * Counts messages since the last cancel, including those whose notification was throttled;
	 * getBody reports it.
	 */
	private int unreadMsgCount = 0;
	/**
	 * -1 means nothing has been shown yet: currentTimeMillis minus -1 is always over 5000, so the
	 * first message passes the throttle.
	 */
	private long lastMsgTime = -1;
	
	/**
	 * Holds distinct sender strings; more than one switches showNotification to the generic title
	 * and intent.
	 */
	private List<String> senderList = new ArrayList<String>();
	/**
	 * A fixed id, so notify replaces the previous notification and cancel removes it.
	 */
	private static final int id = -4370;

	public MsgNotificationUtil(EltetecApplication app) {
		this.application = app;	
	}

	public void showNotification(Intent intent, String title, String ticker, ActivityChatUser activityChatUser) {
		if(activityChatUser==null)return;
		
		ActivityChatUser acu = application.getRecentChatService().getActivityChatUser();
		// Chats are matched by their toString values.
		if(acu !=null && activityChatUser.toString().equals(acu.toString())) {
			Vibrator vibrator = (Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(100);
		} else {								
			// The message is counted before the throttle check, so suppressed messages still add
			// up. For messages at 0s, 1s, 2s and 6s, notifications appear at 0s and 6s, and the
			// second reads 4 unread.
			update(activityChatUser.toString());	
			if(!needNotification())return;
			if(senderList.size() > 1){
				title = "管信提醒";
				intent = new Intent(application.getApplicationContext(),
			     		new MainViewService(application).showMainActivity());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			NotificationManager mNotificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
			Calendar cal = Calendar.getInstance();
	        cal.setTimeInMillis(System.currentTimeMillis());
	        // The request code is the seconds plus the milliseconds, from 0 to 1058; for example,
	        // 12s 345ms gives 357.
	        PendingIntent contentIntent = PendingIntent.getActivity(application, cal.get(Calendar.SECOND) + cal.get(Calendar.MILLISECOND), intent, 0);
	        Notification notification = new Notification(R.drawable.app_icon, ticker == null ? "" : ticker, System.currentTimeMillis());
	        notification.setLatestEventInfo(application,title, getBody(ticker), contentIntent);
	        // This assignment replaces any flags already set.
	        notification.flags = Notification.FLAG_AUTO_CANCEL;
	        voiceSet(notification);//音频通知
	        mNotificationManager.notify(id, notification);
			}
	}

	public void cancelNotificationView(){
		unreadMsgCount = 0;
		lastMsgTime = -1;
		senderList.clear();
		NotificationManager mNotificationManager = (NotificationManager)application.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(id);
	}

	/**
	 * Sound is on by default. The system voice uses the default sound, any other selected voice is
	 * set as the sound URI, and sound off leaves vibration only. Exceptions are logged, and the
	 * notification is still shown.
	 */
	private void voiceSet(Notification notification){
		try {
			SharedPreferencesUtil spu = new SharedPreferencesUtil(application, VoiceService.NOTICE_VOICE);
			boolean openNotice = spu.getBoolean(VoiceService.VOICE_DEFAULT, true);
			if(openNotice){
				VoiceService voiceService = VoiceService.getInstance(application);
				VoiceListActivity.ImVoice selectVoice = voiceService.getSelcectImVoice();
				if(voiceService.getSystemVoiceUri().equals(selectVoice.getUrl())){
					notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

				}else{					
					notification.defaults  = Notification.DEFAULT_VIBRATE;
					notification.sound = Uri.parse(selectVoice.getUrl());
				}				
			}else{
				notification.defaults  = Notification.DEFAULT_VIBRATE;
			}
		}catch(Exception e){
			Logger.e(e.getMessage(), e);
		}		
	}

	/**
	 * A null ticker gives an empty body. More than one unread message gives the count text.
	 * Otherwise the ticker itself is the body.
	 */
	private String getBody(String ticker){
		String body = "";
		if(ticker == null){
			body = "";
			return body;
		}else{			
			if(unreadMsgCount > 1){
				return "您有 " + String.valueOf(unreadMsgCount) + " 条未读消息";

			}else{
				body = ticker;
			}
			return body;
		}		
	}

	private void update(String sender){
		unreadMsgCount++;
		
		if(!senderList.contains(sender))senderList.add(sender);
	}

	/**
	 * When it returns true it also restarts the 5-second window, so calling it consumes the slot;
	 * need() is the same test without that side effect.
	 */
	public boolean needNotification(){		
		if(System.currentTimeMillis() - lastMsgTime > 5000){
			lastMsgTime = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	public boolean need() {
		return System.currentTimeMillis() - lastMsgTime > 5000;
	}
}
