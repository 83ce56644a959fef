/*
 * Shows a prompt for one stored NoticeChat, whose id comes in the "msgOwn" extra, with its sender,
 * title, time, group and avatar, plus a blinking image driven by a Handler. The confirm button
 * posts markNoticeConfirmed to the server and, when the server reports success, opens
 * NoticeChatActivity. The late button only stores the notice as unconfirmed and closes. The
 * runnable reposts itself until relace removes it, which happens on either button, in onDestroy
 * and on a matching synchronize message. Both onCreate and onResume forward to NoticeChatActivity
 * once the notice is confirmed.
 */
package com.eltetec.chat.noticechat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.syrenia.im.protocol.v2.packets.v4.OfflinePacket;
import com.eltetec.db.PersistException;
import com.eltetec.entity.NoticeChat;
import com.eltetec.res.R;
import com.eltetec.services.message.MessageListener;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.List;

import org.json.JSONObject;

public class ConfirmNotifActivity extends BaseActivity implements
		MessageListener {

	/**
	 * Created in onCreate on the main thread, so the runnable's ticks run on the UI thread. relace
	 * checks it for null because it stays null if onCreate never reaches that point.
	 */
	private Handler mHandler = null;
	private NoticeChat noticeChat;
	private String noticeId;
	/**
	 * Tick counter for the blink: its parity picks the drawable. The first tick makes it 1, which
	 * shows notif_2; the second makes it 2, which shows notif_1.
	 */
	int pro = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notif_sorr);

		if (!getIntent().hasExtra("msgOwn")) {
			// finish() does not end this method. Without the extra, noticeId is null,
			// Long.parseLong throws, and the outer catch ends setup.
			finish();
		}
		noticeId = getIntent().getStringExtra("msgOwn");
		try {
			mHandler = new Handler();
			// The first tick comes after 100 ms. Each later tick is scheduled 800 ms ahead by the
			// runnable itself.
			mHandler.postDelayed(runnable, 100);
			noticeChat = application.getEntityManager().get(
					NoticeChat.class, Long.parseLong(noticeId));
			if (noticeChat == null) {
				Intent intent = new Intent(this, NoticeChatActivity.class);
				intent.putExtra("msgOwn", noticeId);
				startActivity(intent);
				finish();
			} else {
				if ((noticeChat.getNoticeCreateUserId() != null  && application.getUserPreference().getUserId().equals(noticeChat.getNoticeCreateUserId())) // 如果是自己发的通知，或者已经确认过的通知。直接跳转到通知列表
						|| noticeChat.getNoticeConfirmed()) {
					Intent intent = new Intent(this, NoticeChatActivity.class);
					intent.putExtra("msgOwn", noticeId);
					startActivity(intent);
					finish();
				}
				// noticeChat is always non-null in this branch. A notice with no creator id closes
				// the screen, but the views below are still wired before the close takes effect.
				if (noticeChat != null) {
					if (TextUtils.isEmpty(noticeChat.getNoticeCreateUserId())) {
						finish();
					}
				}
				Button button_ok = (Button) this
						.findViewById(R.id.activity_notif_sorr_ok);
				button_ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The request is asynchronous, so relace stops the blinking at once,
						// whatever the server later answers.
						confireNotice();
						relace();
					}
				});
				Button button_lateconfirm = (Button) this
						.findViewById(R.id.activity_notif_sorr_lateconfirm);
				button_lateconfirm.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						confireNoticeLate();
						relace();
					}
				});

				try {
					TextView textView = (TextView) this
							.findViewById(R.id.activity_notif_sorr_sender);
					textView.setText(application.getContactService()
							.getContactShowName(
									noticeChat.getNoticeCreateUserId())
							+ getResources()
									.getString(R.string.incoming_notice));

					TextView textViewData = (TextView) this
							.findViewById(R.id.activity_notif_sorr_contex);
					textViewData.setText(noticeChat.getNoticeTitle());

					TextView textViewTime = (TextView) this
							.findViewById(R.id.activity_notif_sorr_sendtime);
					textViewTime.setText("时间： "
							+ DateUtil.dateToString(
									noticeChat.getNoticeCreateDate(),
									"yyyy-MM-dd HH:mm"));

					if (!TextUtils.isEmpty(noticeChat.getNoticeGroupName())) {
						TextView textViewFromgroup = (TextView) this
								.findViewById(R.id.activity_notif_sorr_groupname);
						textViewFromgroup.setText(getResources().getString(R.string.notice_fromgroup)+noticeChat
								.getNoticeGroupName());
					}

					ImageView iconImageView = (ImageView) this
							.findViewById(R.id.icon);
					application
							.getIconService()
							.getIconLoader()
							.requestIcon(noticeChat.getNoticeCreateUserId(),
									iconImageView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void confireNoticeLate() {
		// Late confirm only rewrites the local flag as unconfirmed; nothing is sent to the server.
		// The screen then says so and closes.
		noticeChat.setNoticeConfirmed(false);
		try {
			// If the update fails, the toast and finish still happen, so the stored flag may keep
			// its old value.
			application.getEntityManager().update(noticeChat);
		} catch (PersistException e) {
			e.printStackTrace();
		}
		ToastUtil
				.showToast(
						this,
						0,
						getResources().getString(
								R.string.confirm_notice_late_please));
		finish();
	}

	private void confireNotice() {
		Invoke invoke = new Invoke(this);
		// Sends {"id": noticeId}. Only a response whose "success" is true counts: anything else
		// leaves the screen open with a failure toast, while a transport failure closes it
		// silently.
		invoke.getEntCommandCall().jsonInvoke(CmdUrl.markNoticeConfirmed,
				JsonUtil.toJsonObject("id", noticeId),
				new SuccessCallback<JSONObject>() {

					@Override
					public void onResult(JSONObject result) {
						try {
							if (result.has("success")
									&& result.getBoolean("success")) {
								ToastUtil
										.showToast(
												ConfirmNotifActivity.this,
												0,
												getResources()
														.getString(
																R.string.confirm_notice_success));
								Intent intent = new Intent(
										ConfirmNotifActivity.this,
										NoticeChatActivity.class);
								intent.putExtra("msgOwn", noticeId);
								startActivity(intent);
								finish();
							} else {
								ToastUtil
										.showToast(
												ConfirmNotifActivity.this,
												0,
												getResources()
														.getString(
																R.string.toast_hand_fail));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {
						finish();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Reloads the entity instead of using the field, so a confirmation stored while the
			// screen was paused sends the user to the list. A missing row throws here and is
			// caught.
			NoticeChat noticeChat = application
					.getEntityManager().get(NoticeChat.class,
							Long.parseLong(noticeId));

			if (noticeChat.getNoticeConfirmed()) {
				Intent intent = new Intent(this, NoticeChatActivity.class);
				intent.putExtra("msgOwn", noticeId);
				startActivity(intent);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, the runnable would keep reposting itself on the handler after the activity
		// is gone.
		relace();
	}

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Reposting before doing any work keeps the 800 ms cadence. removeCallbacks in relace
			// is the only thing that stops the chain.
			mHandler.postDelayed(runnable, 800); 
			pro++;
			// The handler already runs this on the main thread, so runOnUiThread executes the body
			// immediately.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (pro % 2 == 0) {
							((ImageView) findViewById(R.id.activity_notif_sorr_img))
									.setBackgroundResource(R.drawable.notif_1);
						} else {
							((ImageView) findViewById(R.id.activity_notif_sorr_img))
									.setBackgroundResource(R.drawable.notif_2);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	};

	public void relace() {
		try {
			if (mHandler != null && runnable != null) {
				mHandler.removeCallbacks(runnable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only synchronize messages matter to this screen, so the other listener callbacks are left
	 * empty.
	 */
	@Override
	public void onSendingMessage(Message message) {
	}

	@Override
	public void onReceiveMessage(Message message) {
	}


	@Override
	public void onReceiveSynchronizeMessage(Message message) {
		// Closes the prompt when a synchronized message has messageType 1 and businessType 2 and
		// is addressed to a component id starting with "notice.". Any other message, or a null
		// one, is ignored.
		if(message != null &&message.getMessageType()== 1 && 2 == message.getBusinessType()&& message.getTo().getComponentId().startsWith("notice.")){
			relace();
			finish();
		}
	}

	@Override
	public void onReceiveServerReceipt(Message message) {
	}

	@Override
	public void onReceiveClientReceipt(Message message) {
	}

	@Override
	public void onSendFailed(Message message) {
	}

	@Override
	public void onReceivedOfflineMessages(List<OfflinePacket> offlinePackets) {
	}
}
