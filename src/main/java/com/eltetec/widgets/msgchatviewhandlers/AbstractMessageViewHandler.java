/*
 * Base class for chat-list row handlers. It shows a date separator above each message and supplies
 * the click and long-click listeners that rows attach. bindChatTime, reached through bindMessage,
 * stores the activity, application and adapter in fields that every listener and helper reads
 * later, so a row must be bound before its listeners fire. Listeners keep only a message id or
 * read the MessageProperties from the view tag, then look the message up again through the adapter
 * or the entity manager. They then open screens, share sheets, a map or the image viewer.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.ImMsgClickPopupWind;
import com.eltetec.chat.groupchat.GroupContactDetialActivity;
import com.eltetec.chat.readonlychat.ReadOnlyChatReplyActivity;
import com.eltetec.db.PersistException;
import com.eltetec.entity.ImNewFriend;
import com.eltetec.entity.ImSign;
import com.eltetec.entity.MessageContent;
import com.eltetec.entity.MessageProperties;
import com.eltetec.functions.newfriend.AddContactDetialActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.location.SignLocationActivity;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.LocationUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.OpenUrlUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.album.showimage.ShowImgUtil;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.utils.share.ShareService;
import com.eltetec.widgets.ImSimpleDialog;
import com.eltetec.widgets.activitys.ContactDetailsActivity;
import com.eltetec.widgets.activitys.IncomingImageProgressActivity;
import com.eltetec.widgets.activitys.OutogoingImageProgressActivity;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * ChatView消息处理基类
 * 
 * 
 */
public abstract class AbstractMessageViewHandler implements MessageViewHandler {
	/**
	 * Taken from the adapter on each bind and used by all listeners to start activities and show
	 * toasts and dialogs.
	 */
	protected Activity activity;

	/**
	 * Never assigned in this class, so a subclass must set it before binding, because bindChatTime
	 * changes its visibility on every path.
	 */
	protected TextView dateTimeView;

	/**
	 * Cast from the activity's application in bindChatTime; it gives access to the entity manager,
	 * contact service and message service.
	 */
	protected EltetecApplication application;

	/**
	 * Adapter from the latest bind; id-based listeners look up message properties through it when
	 * clicked.
	 */
	protected ChatMessageAdapter adapter;

	/**
	 * Subclasses that override this should call super so the shared fields and the date separator
	 * are refreshed.
	 */
	@Override
	public void bindMessage(MessageProperties messageProperties, int position,
			ChatMessageAdapter chatChatMessageAdapter) {
		bindChatTime(messageProperties, position, chatChatMessageAdapter);
	}

	@Override
	public void rebindMessage(MessageProperties messageProperties, int position,
			ChatMessageAdapter chatChatMessageAdapter) {
		// Rebinding repeats a full bind, so the separator is worked out again from the current
		// neighbours.
		bindMessage(messageProperties, position, chatChatMessageAdapter);
	}

	@Override
	public void destroy() {

	}

	/**
	 * Shows the separator only when this message starts a new calendar day compared with the row
	 * above it. Example: the previous message at 23:50 and this one at 00:10 the next day give
	 * different day strings, so the date is shown.
	 */
	protected void bindChatTime(final MessageProperties messageProperties, int position, ChatMessageAdapter chatChatMessageAdapter) {
		/**
		 * 显示消息聊天信息中的时间
		 */
		if (chatChatMessageAdapter != null) {
			// When the adapter is null the activity from an earlier bind is kept.
			activity = chatChatMessageAdapter.getActivity();
		}
		application = (EltetecApplication) activity.getApplication();
		adapter = chatChatMessageAdapter;
		String fontDate = null;
		String behindDate = null;
		// An empty list, null properties or a missing time hide the separator rather than showing
		// a stale date.
		if (chatChatMessageAdapter.getCount() == 0 || messageProperties == null || messageProperties.getMsgTime() == null) {
			this.dateTimeView.setVisibility(View.GONE);
		} else {
			// The first row has no row above it, so it always shows its date.
			if (position > 0) {
				//根据每次新加入一个消息，将其与原最后一个消息进行比对，是否是相同日期发送
				MessageProperties msgProp = chatChatMessageAdapter.getMessages().get(position - 1);
				// Both times are reduced to day strings, so the time of day is ignored: 10:00 and
				// 22:00 on the same day match and the separator is hidden.
				fontDate = DateUtil.dateToString(msgProp.getMsgTime(), "yyyy-MM-dd");
				behindDate = DateUtil.dateToString(messageProperties.getMsgTime(),"yyyy-MM-dd");
				if (!fontDate.equals(behindDate)) {   //判断是否是相同日期
					this.dateTimeView.setVisibility(View.VISIBLE);
					// getTimeAndWeek receives epoch milliseconds and formats them with the
					// year/month/day pattern used by the chat view.
					this.dateTimeView.setText(DateUtil.getTimeAndWeek(messageProperties.getMsgTime().getTime(), "yyyy年 MM月dd日"));
				} else {
					this.dateTimeView.setVisibility(View.GONE);
				}
			} else {
				this.dateTimeView.setVisibility(View.VISIBLE);
				this.dateTimeView.setText(DateUtil.getTimeAndWeek(messageProperties.getMsgTime().getTime(), "yyyy年 MM月dd日"));
			}
		}

	}

	/**
	 * Returns the decoded protocol Message stored for the id. The result is null for a null id or
	 * an unknown id, and also when persistence or protocol decoding throws; the error is logged or
	 * printed.
	 */
	protected Message getMessage(String msgId) {
		Message msg = null;
		if (msgId != null) {
			try {
				MessageContent messageContent = application.getEntityManager().get(MessageContent.class, msgId);
				if (messageContent == null) {
					return msg;
				}
				msg = messageContent.getMessage();
			} catch (PersistException e) {
				Logger.e(e.getMessage(), e);
			} catch (ProtocolException e) {
				e.printStackTrace();
			}
		}

		return msg;
	}

	/**
	 * Keeps only the id and looks up the current properties when clicked, so edits made after
	 * binding are seen. An id no longer in the adapter does nothing.
	 */
	class TxtMsgItemClickImp implements View.OnClickListener {
		private String msgId = "";

		TxtMsgItemClickImp(String msgId) {
			this.msgId = msgId;
		}

		@Override
		public void onClick(View v) {
			MessageProperties messageProperties = adapter.getMessageProperties(msgId);
			if (messageProperties != null) {
				new ImMsgClickPopupWind(activity, messageProperties);
			}
		}
	}

	class TxtMsgLongClickImp implements View.OnLongClickListener {
		private String msgId = "";

		TxtMsgLongClickImp(String msgId) {
			this.msgId = msgId;
		}

		@Override
		public boolean onLongClick(View v) {
			// Any exception from the lookup or the dialog is printed and swallowed. Returning true
			// in every case marks the long press as consumed.
			try {
				MessageProperties messageProperties = adapter.getMessageProperties(msgId);
				if (messageProperties != null) {
					txtLongClick(messageProperties);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		}
	}

	/**
	 * Hands the long press to PhotoLongClick and always consumes the event.
	 */
	class PhotoMsgLongClikImp implements View.OnLongClickListener {
		private String msgId = "";

		PhotoMsgLongClikImp(String msgId) {
			this.msgId = msgId;
		}

		@Override
		public boolean onLongClick(View v) {
			PhotoLongClick(msgId);

			return true;
		}
	}

	/**
	 * Hands the long press to fileLongClick and always consumes the event.
	 */
	class fileMsgLongClikImp implements View.OnLongClickListener {
		private String msgId = "";

		fileMsgLongClikImp(String msgId) {
			this.msgId = msgId;
		}

		@Override
		public boolean onLongClick(View v) {
			fileLongClick(msgId);

			return true;
		}
	}

	/**
	 * Opens the link carried by a shared message through handShareMsg.
	 */
	class ShareMsgItemClickImp implements View.OnClickListener {
		private String msgId = "";

		ShareMsgItemClickImp(String msgId) {
			this.msgId = msgId;
		}

		@Override
		public void onClick(View v) {
			handShareMsg(msgId);
		}
	}

	/**
	 * The clicked view's tag must be the row's MessageProperties. It acts only when the sender id
	 * is non-empty and msgType equals 1.
	 */
	class CustomerChatIconClickImpl implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			final MessageProperties msg =(MessageProperties) v.getTag();
			if (msg != null && msg != null && !TextUtils.isEmpty(msg.getMsgSenderId()) && msg.getMsgType().intValue() == 1) {
				// Group messages, marked by the component id "groupchat.", open member details
				// with the group id from getOwnId and the sender as memberId.
				if(msg.getFromComponentId().equals("groupchat.")){
					Intent intent = new Intent(activity,GroupContactDetialActivity.class);
					intent.putExtra("groupId", msg.getOwnId());
					intent.putExtra("memberId", msg.getMsgSenderId());
					activity.startActivity(intent);
				}else{
					final String imNumber = msg.getMsgSenderId();
					// For a sender who is neither friend nor workmate, a toast is shown first and
					// then contact details are fetched asynchronously. The callbacks run later and
					// use the activity field as it is at that time.
					if (!application.getContactService().friend(imNumber)&&!application.getContactService().workmate(imNumber)) {
						ToastUtil.showToast(activity, 0, "对方为好友时才能发送消息");
						application.getContactService().getContactDetials(activity, imNumber,
								new SuccessCallback<Command>() {

						public void onResult(Command result) {
							ImNewFriend imNewContact=new ImNewFriend();
							// Attributes 1 to 4 of the reply fill nickname, mobile, IM number and
							// photo. An empty IM number means no contact was found, so a toast is
							// shown instead of opening the add-contact screen.
							imNewContact.setNickName(result.getStringAttribute(1));
							imNewContact.setMobile(result.getStringAttribute(2));
							imNewContact.setImNumber(result.getStringAttribute(3));
							imNewContact.setPhoto(result.getByteArrayAttribute(4));
							if(TextUtils.isEmpty(imNewContact.getImNumber())){
								ToastUtil.showToast(activity, Toast.LENGTH_SHORT,activity.getResources().getString(R.string.no_friend));
							}else{
								Intent intent = new Intent(activity,AddContactDetialActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("imNewContact", imNewContact);
								intent.putExtras(bundle);
								activity.startActivity(intent);
							}
						}		
						}, 
						new FailureCallback() {

							@Override
							public void onFailure(Throwable e) {
								ToastUtil.showToast(activity, Toast.LENGTH_SHORT,activity.getResources().getString(R.string.toast_hand_fail));
							}
						});
					}else{
						// For friends and workmates the reply title is the chat title bar text
						// wrapped as "# title # ". A blank title gives "#  # ".
						TextView mTextViewTitle = (TextView) activity.findViewById(R.id.chat_titlebar_TitleName);
						String title = TextUtils.isEmpty(mTextViewTitle.getText().toString().trim())?"":mTextViewTitle.getText().toString().trim();
						Intent intent = new Intent(activity,ReadOnlyChatReplyActivity.class);
						intent.putExtra("title", "# "+title+" # ");
						intent.putExtra("imNumber", imNumber);
						activity.startActivity(intent);
					}
				}
			}
		}
	}
	
	/**
	 * Same flow as CustomerChatIconClickImpl, except that a known contact opens
	 * ContactDetailsActivity instead of the read-only reply screen.
	 */
	class IconClickImp implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final MessageProperties msg = (MessageProperties)v.getTag();
			if (msg != null && msg != null && !TextUtils.isEmpty(msg.getMsgSenderId()) && msg.getMsgType().intValue() == 1) {
								if(msg.getFromComponentId().equals("groupchat.")){
					Intent intent = new Intent(activity,GroupContactDetialActivity.class);
					intent.putExtra("groupId", msg.getOwnId());
					intent.putExtra("memberId", msg.getMsgSenderId());
					activity.startActivity(intent);
				}else{
					final String imNumber = msg.getMsgSenderId();
					if (!application.getContactService().friend(imNumber)&&!application.getContactService().workmate(imNumber)) {
						ToastUtil.showToast(activity, 0, "对方为好友时才能发送消息");
						application.getContactService().getContactDetials(activity, imNumber,
								new SuccessCallback<Command>() {

						public void onResult(Command result) {
							ImNewFriend imNewContact=new ImNewFriend();
							imNewContact.setNickName(result.getStringAttribute(1));
							imNewContact.setMobile(result.getStringAttribute(2));
							imNewContact.setImNumber(result.getStringAttribute(3));
							imNewContact.setPhoto(result.getByteArrayAttribute(4));
							if(TextUtils.isEmpty(imNewContact.getImNumber())){
								ToastUtil.showToast(activity, Toast.LENGTH_SHORT,activity.getResources().getString(R.string.no_friend));
							}else{
								Intent intent = new Intent(activity,AddContactDetialActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("imNewContact", imNewContact);
								intent.putExtras(bundle);
								activity.startActivity(intent);
							}
						}		
						}, 
						new FailureCallback() {

							@Override
							public void onFailure(Throwable e) {
								ToastUtil.showToast(activity, Toast.LENGTH_SHORT,activity.getResources().getString(R.string.toast_hand_fail));
							}
						});
					}else{
						Intent intent = new Intent(activity,ContactDetailsActivity.class);
						intent.putExtra("imNumber", imNumber);
						activity.startActivity(intent);
					}
				}
			}
		}
	}

	/**
	 * Reads integer attributes 13 and 11 and string attribute 12 from the stored message and
	 * passes them to LocationUtil as lat, lon and address. Any failure, including missing content,
	 * is printed and ignored.
	 */
	class LocationMsgItemClickImp implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				MessageProperties messageProperties = (MessageProperties) v.getTag();
				if (messageProperties != null) {
					MessageContent messageContent = application.getEntityManager().get(MessageContent.class, messageProperties.getId());
					int lat = messageContent.getMessage().getIntAttribute(13);
					int lon = messageContent.getMessage().getIntAttribute(11);
					String address = messageContent.getMessage().getStringAttribute(12);
					LocationUtil showLocalMsgPropertiesInMap = new LocationUtil(activity, lat, lon, address);
					showLocalMsgPropertiesInMap.showMap();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds an ImSign from attributes of the stored message and opens SignLocationActivity with
	 * it, the sender's display name and a localSign flag.
	 */
	class CtFuncSignInLocationMsgItemClickImp implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				MessageProperties messageProperties = (MessageProperties) v.getTag();
				if (messageProperties != null) {
					MessageContent messageContent = application.getEntityManager().get(MessageContent.class, messageProperties.getId());
					Message message = messageContent.getMessage();
					Bundle bundle = new Bundle();
					ImSign sign = new ImSign();
					// Whether long attribute 310 is present decides the photo source: a remote id
					// with photoUploaded set, or else a local picture path from attribute 333. The
					// localSign extra is true only in the second case.
					if (message.getLongAttribute(310) != null) {
						sign.setPhotoUploaded(true);
						sign.setRemoteId(message.getLongAttribute(310));
					} else {
						sign.setPicPath(message.getStringAttribute(333));
					}
					sign.setLatitude(message.getIntAttribute(311));
					sign.setLongitude(message.getIntAttribute(312));
					sign.setRemark(message.getStringAttribute(314));
					// The sign time is stored as a string attribute and parsed back to a Date by
					// DateUtil.
					sign.setTime(DateUtil.stringToDate(message.getStringAttribute(313)));

					bundle.putSerializable("ImSign", sign);
					Intent intent = new Intent(adapter.getActivity(), SignLocationActivity.class);
					intent.putExtra("localSign", message.getLongAttribute(310) == null);
					// The display name comes from the contact service, looked up with string
					// attribute 206.
					String name = application.getContactService().getContactShowName(message.getStringAttribute(206));
					intent.putExtra("name", name);
					intent.putExtras(bundle);
					adapter.getActivity().startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Builds dialog items and passes them to ShareService with the message text. Copy is always
	 * present and resend only for SendFailed. A null item or empty body shows nothing.
	 */
	private void txtLongClick(final MessageProperties item) throws Exception{
		if (item != null && !TextUtils.isEmpty(item.getMsgBody())) {
			List<ImSimpleDialog.Item> items = new ArrayList<ImSimpleDialog.Item>();
			
			items.add(new ImSimpleDialog.Item(activity.getResources().getString(R.string.clipboard), 
					new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the android.text ClipboardManager, which stores the body as plain text.
					ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(item.getMsgBody());
					ToastUtil.showToast(activity, Toast.LENGTH_SHORT, activity.getResources()
							.getString(R.string.finish_clipboard));
				}
			}));				
			// 发送失败的消息提供重发功能
			if (MessageStatus.SendFailed == item.getStatus()) {
				items.add(new ImSimpleDialog.Item(activity.getResources().getString(R.string.repeat_send), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if (adapter != null) {
								MessageContent msgContent = application.getEntityManager().get(MessageContent.class, item.getId());
								Message message = msgContent.getMessage();
								if (message != null) {
									// The status is set to Sending and saved before sendMessage so
									// the list shows the retry. Any exception in this block shows
									// the generic failure toast.
									item.setStatus(MessageStatus.Sending);
									application.getEntityManager().update(item);
									application.getMessageService().sendMessage(message);
									ToastUtil.showToast(activity, Toast.LENGTH_SHORT, activity.getResources().getString(R.string.repeat_sending));
								}
							}
						} catch (Exception e) {
							ToastUtil.showToast(activity, Toast.LENGTH_SHORT, activity.getResources().getString(R.string.toast_hand_fail));
						}
					}
				}));
			}
			ShareService.newShareService(activity).shareChatTxt(items, item.getMsgBody());
		}
	}

	/**
	 * Shares the image only when FileUtils.validFile accepts its path and size; otherwise it asks
	 * the user to download the picture first.
	 */
	private void PhotoLongClick(String msgId) {
		try {
			MessageProperties item = adapter.getMessageProperties(msgId);
			if (item != null) {
				if (FileUtils.validFile(item.getFilePath(), item.getFileSize())) {
					ShareService.newShareService(activity).shareChatImg(item.getFilePath());
				} else {
					ToastUtil.showToast(activity, activity.getResources().getString(R.string.share_un_download_pic));
				}

			}
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}

	/**
	 * Same check as PhotoLongClick, but an invalid file is skipped without any toast.
	 */
	private void fileLongClick(String msgId) {
		try {
			MessageProperties item = adapter.getMessageProperties(msgId);
			if (item != null) {
				if (FileUtils.validFile(item.getFilePath(), item.getFileSize())) {
					ShareService.newShareService(activity).shareChatFile(item.getFilePath());
				}

			}
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}

	/**
	 * Reads the properties from the entity manager rather than the adapter. A valid local file
	 * opens the viewer. Otherwise the direction picks the incoming or outgoing progress screen,
	 * and any other direction does nothing.
	 */
	protected void clickPhotoMsgView(String msgId) {
		Intent intent = null;
		try {
			MessageProperties msgP = application.getEntityManager().get(MessageProperties.class, msgId);
			if (msgP != null) {
				if (FileUtils.validFile(msgP.getFilePath(), msgP.getFileSize())) {
					showImg(msgP);
				} else {
					if (MessageWay.Incoming == msgP.getWay()) {
						intent = new Intent(activity, IncomingImageProgressActivity.class);
					} else if (MessageWay.Outgoing == msgP.getWay()) {
						intent = new Intent(activity, OutogoingImageProgressActivity.class);
					}
					if (intent != null) {
						intent.putExtra("msgId", msgId);
						activity.startActivity(intent);
					}
				}
			}
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}

	/**
	 * First tries the URL in string attribute 258. If it is empty, or reading it throws, it falls
	 * back to the message text.
	 */
	private void handShareMsg(String msgId) {
		MessageContent msgContent = null;
		try {
			msgContent = application.getEntityManager().get(MessageContent.class, msgId);
			String url = msgContent.getMessage().getStringAttribute(258);
			if(!TextUtils.isEmpty(url)){
				OpenUrlUtil openUrl = new OpenUrlUtil(activity, url);
				openUrl.open();
				return;
			}
		} catch (Exception e) {
			// fall back to a link contained in the message text
		}
		// Null here means the entity lookup failed or returned nothing, so there is no text to
		// search.
		if (msgContent == null) {
			return;
		}
		String content;
		try {
			content = msgContent.getMessage().getStringAttribute(256);
		} catch (ProtocolException e) {
			return;
		}
		// Opens everything from the first "http:" to the end of the text, including any words
		// after the link. Text with no "http:" opens nothing.
		if (!TextUtils.isEmpty(content) && content.contains("http:")) {
			OpenUrlUtil openUrl = new OpenUrlUtil(activity, content.substring(content.indexOf("http:"), content.length()));
			openUrl.open();
		}
	}

	/**
	 * Collects image paths for the viewer and opens it at this message's image; it returns quietly
	 * when there is nothing to show.
	 */
	public void showImg(MessageProperties messageProperties) throws Exception {
		ArrayList<String> imgUrls = new ArrayList<String>();
		// Business type 11 shows only this message's own file, and only if the path is non-empty
		// and the file exists with non-zero length. Type 31 asks the message service for a list of
		// image paths. Other types show nothing.
		if (11 == messageProperties.getMsgBusinessType()) {
			if (TextUtils.isEmpty(messageProperties.getFilePath())){
				return;
			}
			if(!new File(messageProperties.getFilePath()).exists()){
				return;
			}
			if(new File(messageProperties.getFilePath()).length()==0){
				return;
			}
			imgUrls.add(messageProperties.getFilePath());
		} else if (31 == messageProperties.getMsgBusinessType()) {
			imgUrls = application.getMessageService().findImgMessagePaths(messageProperties);
		}
		if (imgUrls == null || imgUrls.size() == 0) {
			return;
		}

		// The start index defaults to the last image, and the loop keeps the last path equal to
		// this message's file. Example: paths a, b, c with file b give index 1; no match gives
		// index 2.
		int position = imgUrls.size() - 1;

		for (int i = 0; i < imgUrls.size(); i++) {
			if (messageProperties.getFilePath().equals(imgUrls.get(i))) {
				position = i;
			}
		}
		ShowImgUtil.show(activity, position, imgUrls);
	}

}
