/*
 * Shows the chat screen for one notice, whose numeric id arrives as msgOwn, on top of the message
 * list kept by AbstractChatActivity. onCreate sets up the title bar, loads the NoticeChat entity,
 * fills the list header, then asks for messages missed while offline. The header button shows
 * receipt counts to the notice creator and a member list link to everyone else. The expand panel
 * offers photo, camera and, for the creator only, closing the notice through a server command.
 * Live and synchronized messages for this notice reload its state or refresh the counts, depending
 * on business type.
 */
package com.eltetec.chat.noticechat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.AbstractChatActivity;
import com.eltetec.chat.ChatTypeEnum;
import com.eltetec.chat.ItemInfo;
import com.eltetec.db.PersistException;
import com.eltetec.entity.MessageProperties;
import com.eltetec.entity.NoticeChat;
import com.eltetec.entity.NoticeUser;
import com.eltetec.res.R;
import com.eltetec.services.message.businessofflinemsg.BusinessOfflineMsg;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.album.photoselect.PhotoSelectActivity;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.ExpandChatWays;
import com.eltetec.widgets.msgchatviewhandlers.MessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.NoticeChatFirstMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.NoticeChatImageReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.NoticeChatReadReptMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.NoticeChatReceivedCloseMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.NoticeChatSentCloseMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.NoticeChatTextReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.NoticeChatVoiceReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigImageDownloadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigImageUploadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigImageVaildMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.SentTextMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.SentVoiceMessageViewTemplate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeChatActivity extends AbstractChatActivity {

	private View view;
	private RelativeLayout handRel;
	private NoticeChat noticeChat;
	private NoticeService noticeService;
	private TextView mTextViewTitle;
	/**
	 * Handles taps on the expand panel. Photo and camera go ahead only when
	 * FileUtils.isStorageCardRd returns true. Closing needs a live IM connection and a Processing
	 * notice; each failed check shows a toast and stops.
	 */
	ExpandChatWays.ItemClickL itemClickL = new ExpandChatWays.ItemClickL() {
		@Override
		public void onItemClickL(ChatTypeEnum clickPosition, int position) {
			if (clickPosition != null) {
				switch (clickPosition) {
				case type_photo: {
					if (FileUtils.isStorageCardRd(NoticeChatActivity.this)) {
						Intent i = new Intent(NoticeChatActivity.this, PhotoSelectActivity.class);
						// Caps the picker at 6 images; the selection comes back under request code
						// GET_IMG.
						i.putExtra("maxCount", 6);
						startActivityForResult(i, GET_IMG);
					}
					break;
				}
				case type_camera: {
					if (FileUtils.isStorageCardRd(NoticeChatActivity.this)) {
						startSystemCameraActivity();
					}
					break;
				}
				case type_close_notification: {
					// The connection is checked first, so a disconnected user sees the disconnect
					// toast even when the notice is already closed.
					if (!application.getImService().getConnection().isConnected()) {
						Toast.makeText(NoticeChatActivity.this, "断开连接", Toast.LENGTH_LONG).show();
						break;
					}
					if(NoticeStateEnum.Processing != noticeChat.getNoticeState()){
						Toast.makeText(NoticeChatActivity.this, "通知已关闭", Toast.LENGTH_SHORT).show();
						break;
					}
					closeNotice();
					break;
				}
				default:
					break;
				}
			}
		}

	};

	@Override
	protected MessageViewTemplate[] getMessageViewTemplates() {
		return new MessageViewTemplate[] { new SentTextMessageViewTemplate(), new NoticeChatTextReceivedMessageViewTemplate(),
				new NoticeChatSentCloseMessageViewTemplate(), new NoticeChatReceivedCloseMessageViewTemplate(), new NoticeChatFirstMessageViewTemplate(),
				new NoticeChatReadReptMessageViewTemplate(), new OutogoigImageUploadingMessageViewTemplate(), new OutogoigImageDownloadingMessageViewTemplate(),
				new OutogoigImageVaildMessageViewTemplate(), new NoticeChatImageReceivedMessageViewTemplate(), new SentVoiceMessageViewTemplate(),
				new NoticeChatVoiceReceivedMessageViewTemplate() };
	}

	@Override
	protected String getCompId(Context context, String msgOwner) {
		// Ignores both arguments, so every notice chat uses the same component id from
		// NoticeService. It also stores noticeService in the field, which showRepitView later
		// reads.
		noticeService = NoticeService.getInstance(this);
		return noticeService.getNoticeDomain();
	}

	@Override
	protected int getMsgType() {
		// Type 1 is also the message type that onReceiveMessage and onReceiveSynchronizeMessage
		// filter on.
		return 1;
	}

	@Override
	protected String getRecentTypeId() {
		return "NOTICE_EXP";
	}
	
	@Override
	protected void setSpecialAttribute(Message msg){
		if(noticeChat != null){
			// Attribute 10 carries the notice title, or msgOwn when the title is empty. For
			// example, an empty title on notice "42" sends "42".
			msg.setStringAttribute(10, TextUtils.isEmpty(noticeChat.getNoticeTitle()) ? msgOwn : noticeChat.getNoticeTitle());
		}
	}
	
	@Override
	protected View getListHeaderView(Context context) {
		view = getLayoutInflater().inflate(R.layout.notif_chat_headview, null);

		return view;
	}

	@Override
	protected List<MessageProperties> queryMessages(int fromIndex, int count) {
		List<MessageProperties> messageProperties = null;
		try {
			// Loads one page of this notice's messages in compId, leaving out business types 10
			// and 1, sorted by orderMsg(). If the query fails it logs the error and returns null.
			messageProperties = application.getEntityManager().query(MessageProperties.class, "OWN_ID=? AND OWN_CMP_ID=? AND BUSI_TYPE <> ? AND BUSI_TYPE <> ?",
							new Object[] { msgOwn, compId, 10, 1 }, orderMsg() ,fromIndex, count);
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
		return messageProperties;
	}

	@Override
	protected int getCount() {
		// Returns -1 when counting fails. The filter matches queryMessages, so the count and the
		// pages agree.
		int count = -1;
		try {
			count = application.getEntityManager().count(MessageProperties.class, "OWN_ID=? AND OWN_CMP_ID=? AND BUSI_TYPE <> ? AND BUSI_TYPE <> ?",
							new Object[] { msgOwn, compId, 10, 1 });
		} catch (PersistException e) {
		}
		return count;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initTopView();
		setNoticeChat();
		initView();
		// This check runs after setNoticeChat and initView, so a null msgOwn has already reached
		// Long.parseLong, whose NumberFormatException setNoticeChat catches, before the toast.
		if (msgOwn == null) {
			ToastUtil.showToast(this, "通知不存在");
			finish();
		} else {
			// Reached only with a non-null msgOwn. If a handler is registered under 61, it asks it
			// for this notice's absent messages, keyed by the user's company account id.
			BusinessOfflineMsg offlineMsgService = application
					.getBusinessOfflineMsgServer().getAbsentMsg(61);
			if (offlineMsgService != null) {
				offlineMsgService.requestAbsentMsg(application
						.getUserPreference().getUserInfo()
						.getCompanyAccountId(), msgOwn, compId);
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Recomputes the header counts each time the screen becomes visible, for example on return
		// from the confirm detail screen.
		showRepitView();
	}
	
	@Override
	protected String orderMsg(){
		return ORDER_BY_TIME;
	}

	private void setNoticeChat() {
		try {
			// msgOwn must be a decimal notice id; a null or non-numeric value throws
			// NumberFormatException, caught here, and leaves noticeChat null.
			noticeChat = application.getEntityManager().get(NoticeChat.class, Long.parseLong(msgOwn));
			// Runs only when the lookup succeeded, so the panel and input bar stay untouched for a
			// missing notice.
			bindChatWays();
		} catch (PersistException | NumberFormatException e) {
			Logger.e(e.getMessage(), e);
		}
	}

	public void closeNotice() {
		// Sends {"id": msgOwn} to the close command. The local noticeChat is not changed here;
		// onReceiveMessage reloads it when a business type 4 message for this notice arrives.
		JSONObject params = JsonUtil.toJsonObject("id",
				msgOwn);
		Invoke invoke = new Invoke(this);
		invoke.getEntCommandCall().jsonInvoke(
				CmdUrl.closeNotice, params,
				new SuccessCallback<JSONObject>() {
					public void onResult(
							JSONObject result) {
						try {
							// A reply whose success is false changes nothing on screen; a reply
							// without that key only prints a stack trace.
							if (result.getBoolean("success")) {
								hideBottomView();
								ToastUtil.showToast(NoticeChatActivity.this,
										"通知关闭成功");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new FailureCallback() {

					@Override
					public void onFailure(Throwable e) {
						ToastUtil.showToast(NoticeChatActivity.this, e);
					}
				});
	}

	private void initView() {
		try {
			// Everything sits in one try, so any failure, such as a null noticeChat or header
			// view, silently skips the rest of the header setup.
			mTextViewTitle.setText(noticeChat.getNoticeTitle());
			((TextView) view.findViewById(R.id.notif_chat_headview_sendtime)).setText(new StringBuffer().append("发送时间：").append(
					DateUtil.dateToString(noticeChat.getNoticeCreateDate(), "yyyy-MM-dd HH:mm")));
			// The content text is the title plus, when a group name exists, a newline, the
			// from-group string and the name. For example, "Meeting" in group "Sales" becomes
			// "Meeting", newline, from-group string, "Sales".
			String count = noticeChat.getNoticeTitle();
			if(!TextUtils.isEmpty(noticeChat.getNoticeGroupName())){
				count += "\n" + getResources().getString(R.string.notice_fromgroup) + noticeChat.getNoticeGroupName();
			}
			((TextView) view.findViewById(R.id.notif_chat_headview_contex)).setText(count);
			((TextView) view.findViewById(R.id.notif_chat_headview_princpale)).setText(new StringBuffer().append("发起人：").append(
					application.getContactService().getContactShowName(noticeChat.getNoticeCreateUserId())));
			showRepitView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void bindChatWays() {
		try {
			ArrayList<ItemInfo> mDate = new ArrayList<ItemInfo>();
			mDate.add(new ItemInfo(ChatTypeEnum.type_photo, R.drawable.expand_chat_ways_photo));
			mDate.add(new ItemInfo(ChatTypeEnum.type_camera, R.drawable.expand_chat_ways_camera));
	
			// only the creator of the notice may close it
			String user = application.getUserPreference().getUserId();
			// Items are added in this order, so the panel shows photo, camera, then close.
			if (noticeChat.getNoticeCreateUserId().equals(user)) {
				mDate.add(new ItemInfo(ChatTypeEnum.type_close_notification, R.drawable.chat_close));
			}
			gridView.setClick(this, itemClickL, mDate);
		
			// Any state other than Processing, including null, hides the input bar and bottom
			// view.
			if(NoticeStateEnum.Processing != noticeChat.getNoticeState()){
				handRel.setVisibility(View.GONE);
				hideBottomView();
			}else{
				handRel.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showRepitView() {
		try {
			String user = application.getUserPreference().getUserId();
			Button button = (Button) view.findViewById(R.id.notif_chat_headview_btn);
			button.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			// The creator sees counts; everyone else gets a link to the member list.
			if (noticeChat.getNoticeCreateUserId().equals(user)) {
				List<NoticeUser> nutilist = noticeService.findNoticeUsers(Long.parseLong(msgOwn));
				int rv_count = 0;
				int rd_count = 0;
				for (NoticeUser noticeUser : nutilist) {
					// Users without an IM number are skipped in both counts but still included in
					// nutilist.size() below.
					if (!TextUtils.isEmpty(noticeUser.getImNumber())) {
						if (!noticeUser.getReceive()) {
							rv_count++;
						}
						if (!noticeUser.getRead()) {
							rd_count++;
						}
					}
				}
	
				// rv_count only decides whether the all-confirmed label is used; it is not shown.
				// The other label shows rd_count, the unread users, as unsigned.
				if (rv_count == 0 && rd_count == 0) {
					button.setText(getResources().getString(R.string.all_member_confirm));
				} else {
					StringBuffer buffer = new StringBuffer();
					// For example, 5 listed users with 1 unread among those with IM numbers gives
					// "已发送 5 人, 未签收 1 人 ,  查看详情".
					buffer.append("已发送 ").append(nutilist.size()).append(" 人, ");
					buffer.append("未签收 ").append(rd_count).append(" 人 ");
					buffer.append(",  查看详情");
					button.setText(buffer.toString());
				}
				button.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						Intent i = new Intent(NoticeChatActivity.this, NoticeConfirmDetialActivity.class);
						i.putExtra("noticeId", Long.parseLong(msgOwn));
						// The state is passed by enum name, or as an empty string when it is null.
						i.putExtra("state", noticeChat.getNoticeState() == null ? "" : noticeChat.getNoticeState().name());
						startActivity(i);
					}
				});
			} else {
				button.setText("人员清单");
				button.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						Intent i = new Intent(NoticeChatActivity.this, NoticeUserListActivity.class);
						i.putExtra("noticeId", Long.parseLong(msgOwn));
						startActivity(i);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initTopView() {
		try {
			// gridView is a base-class field. bindChatWays needs it and handRel, which is why
			// onCreate calls initTopView before setNoticeChat.
			gridView = (ExpandChatWays) findViewById(R.id.expand_chat_ways_main);
			handRel = (RelativeLayout) findViewById(R.id.activity_chat_inputBar);
			
			mTextViewTitle = (TextView) findViewById(R.id.chat_titlebar_TitleName);
			mTextViewTitle.setVisibility(View.VISIBLE);
			
			TextView mTextViewMark = (TextView) findViewById(R.id.chat_titlebar_mark);
			mTextViewMark.setVisibility(View.VISIBLE);
			mTextViewMark.setText("[通知]");
			
			ImageView imgMenu = (ImageView) findViewById(R.id.chat_titlebar_icon);
			imgMenu.setImageResource(R.drawable.task_top_menu);
			imgMenu.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceiveMessage(Message message) {
		// Messages go further only when handMessage returns non-null. After the base class handles
		// them, only type 1 messages sent from this notice's id and component change the screen.
		if (handMessage(message) != null) {
			super.onReceiveMessage(message);
			if (message.getFrom().getId().equals(msgOwn) && message.getFrom().getComponentId().equals(compId)
					&& message.getMessageType() == 1) {
				// Business type 4 reloads noticeChat, which rebinds the panel, and hides the input
				// bar. Types 2 and 1 refresh the header counts.
				if (message.getBusinessType() == 4) {
					setNoticeChat();
					handRel.setVisibility(View.GONE);
				}
				if (message.getBusinessType() == 2
						|| message.getBusinessType() == 1) {
					showRepitView();
				}
			}
		}
	}

	@Override
	public void onReceiveSynchronizeMessage(Message message) {
		if (handMessage(message) != null) {
			super.onReceiveSynchronizeMessage(message);
			// Same as onReceiveMessage, except that the match uses the message's recipient, getTo,
			// rather than its sender.
			if (message.getTo().getId().equals(msgOwn) && message.getTo().getComponentId().equals(compId)
					&& message.getMessageType() == 1) {
				if (message.getBusinessType() == 4) {
					setNoticeChat();
					handRel.setVisibility(View.GONE);
				}
				if (message.getBusinessType() == 2
						|| message.getBusinessType() == 1) {
					showRepitView();
				}
			}
		}
	}
}
