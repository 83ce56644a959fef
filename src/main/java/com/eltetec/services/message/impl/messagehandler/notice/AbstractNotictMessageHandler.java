/*
 * Base for notice handlers that open a notice screen while limiting how often screens are
 * launched. Task ids collect in a list; the first call, or the first call after 20 seconds since
 * the last immediate launch, launches at once and posts a check to the main looper 20 seconds
 * later. That check launches again only if more ids arrived meanwhile: one id opens NotifActivity
 * for it, several open NoticeDialog.
 */
package com.eltetec.services.message.impl.messagehandler.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.eltetec.chat.noticechat.NoticeDialog;
import com.eltetec.chat.noticechat.NotifActivity;
import com.eltetec.services.message.impl.messagehandler.AbstractMessageHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractNotictMessageHandler extends AbstractMessageHandler {

	/**
	 * Used only through its application context; the launches therefore need
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	private Context context;
	private List<String> taskIds = new ArrayList<String>();
	/**
	 * -1 until the first launch; set only on the immediate path, never by the delayed check.
	 */
	private long lastReceiveNoticeTime = -1;
	/**
	 * True when ids were added since the last launch; read by the delayed check.
	 */
	private boolean newTask = false;

	protected AbstractNotictMessageHandler(Context context) {
		this.context = context;
	}

	protected void showNoticeView(final String taskId) {
		taskIds.add(taskId);
		newTask = true;
		// show at most once per 20 seconds; notices arriving in between are shown when the delay expires
		if (lastReceiveNoticeTime == -1 || (System.currentTimeMillis() - lastReceiveNoticeTime) >= 20000) {
			fire();
			lastReceiveNoticeTime = System.currentTimeMillis();
			newTask = false;
			Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (newTask) {
						fire();
						newTask = false;
					}

				};
			};

			handler.sendEmptyMessageDelayed(1000, 20000);
		}
	}

	private void fire() {
		// Example: ids A at 0s, B at 5s and C at 8s; A opens NotifActivity at once, then at 20s
		// the list holds B and C, so NoticeDialog opens; an empty list launches nothing.
		if (taskIds.size() == 1) {
			Intent intent = new Intent();
			intent.putExtra("msgOwn", taskIds.get(0));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(context.getApplicationContext(), NotifActivity.class);
			context.getApplicationContext().startActivity(intent);
		} else if (taskIds.size() > 1) {
			Intent intent = new Intent();
			intent.putExtra("title", "您有多个通知未签收，现在查看");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(context.getApplicationContext(), NoticeDialog.class);
			context.getApplicationContext().startActivity(intent);
		}
		// Cleared after every call, so ids are never shown twice.
		taskIds.clear();
	}

}
