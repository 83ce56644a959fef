/*
 * Keeps static unread counters, per sender and in total. On each notified message it rebuilds one
 * status-bar notification under a fixed id, which replaces the previous one. notifyMessage is
 * synchronized because the counters are shared static state; code that clears them must reset both
 * the map and the total together, or the summary text goes wrong.
 */
package com.bradatro.oa.im.imutil;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imactivity.ImFragmentActivity;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.syrenia.im.protocol.packet.Message;

import java.util.HashMap;

/**
 * 新消息的状态栏通知；会话界面在前台时由其清零计数并取消通知
 */
public class NotificationUtil {

	/** 提示音设置的 SharedPreferences 名称与键 */
	public static final String NOTICE_VOICE = "notice_voice";
	public static final String VOICE_DEFAULT = "voice_default";

	private static final String CHANNEL_ID = "im_message";

	/** 各会话的未读条数 */
	public static HashMap<String, Integer> magNotifMap = new HashMap<String, Integer>();

	/** 未读总条数 */
	public static int msgCountMap = 0;

	/**
	 * notify 为 false（已有界面处理该消息）时不提示
	 */
	public static synchronized void notifyMessage(Context context, Message message, boolean notify) {
		if (!notify) {
			return;
		}
		String own = message.getFrom().getId();
		Integer count = magNotifMap.get(own);
		magNotifMap.put(own, count == null ? 1 : count + 1);
		msgCountMap++;

		String title;
		String text;
		// With one sender, the title is that contact's name (or id) and the text is the message
		// body, prefixed by the total when it exceeds one, e.g. "[3]hello". With two or more
		// senders, the notification becomes a summary such as "2个联系人发来5条消息".
		if (magNotifMap.size() == 1) {
			String name = RosterService.newInstance(context).getContactShowName(own);
			title = name == null ? own : name;
			text = msgCountMap > 1 ? "[" + msgCountMap + "]" + message.getMessageBody() : message.getMessageBody();
		} else {
			title = context.getString(R.string.app_name);
			text = magNotifMap.size() + "个联系人发来" + msgCountMap + "条消息";
		}

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// API 26 and later require a channel; creating it again with the same id on each call
		// reuses the existing channel.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent intent = new Intent(context, ImFragmentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The PendingIntent is marked immutable, which newer Android versions require. Because
		// request code 0 and the same intent are used every time, all notifications share one
		// PendingIntent.
		builder.setSmallIcon(R.drawable.app_icon).setContentTitle(title).setContentText(text)
				.setAutoCancel(true).setContentIntent(
						PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
		// Sound is on by default when the preference has never been set.
		if (new SharedPreferencesUtil(context, NOTICE_VOICE).getBoolean(VOICE_DEFAULT, true)) {
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		// Every notification uses the same id, so only one is ever shown and each call replaces
		// it.
		nm.notify(OaApplication.NOTIFICATION_ID, builder.build());
	}
}
