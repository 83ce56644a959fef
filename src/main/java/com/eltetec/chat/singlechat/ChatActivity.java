/*
 * Fits one-to-one chat into the shared chat base class. It supplies the message view templates,
 * message type 0 and the recent-chat id "S", and it loads the peer's contact when the base asks
 * for the component id. After the base onCreate it shows the contact's name in the title and
 * builds the attachment menu, whose entries either open pickers for a result or send a message at
 * once. The stored contact decides which menu entries are for colleagues only, and it is handed on
 * to the task screen.
 */
package com.eltetec.chat.singlechat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.AbstractChatActivity;
import com.eltetec.chat.ChatTypeEnum;
import com.eltetec.chat.ItemInfo;
import com.eltetec.chat.taskchat.CreateTaskActivity;
import com.eltetec.db.PersistException;
import com.eltetec.entity.Contact;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.location.LocationActivity;
import com.eltetec.services.location.LocationInfo;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.album.photoselect.PhotoSelectActivity;
import com.eltetec.utils.filemanage.FileListActivity;
import com.eltetec.widgets.ExpandChatWays;
import com.eltetec.widgets.msgchatviewhandlers.AskLocationMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.AskLocationReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.FileReceivedNotificationMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.FriendAcceptMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.MessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigFileDownloadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigFileUploadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigFileValidMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigImageDownloadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigImageUploadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigImageVaildMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.SentLinkMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.SentLocationMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.SentTextMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.SentVoiceMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.SingleChatFileReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.SingleChatImageReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.SingleChatLinkMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.SingleChatLocationReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.SingleChatTextReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.SingleChatVoiceReceivedMessageViewTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * One-to-one chat screen with the contact whose IM number comes in "msgOwn". Colleagues are also
 * offered a task and the "where are you" request.
 */
public class ChatActivity extends AbstractChatActivity {
	/**
	 * Filled by getCompId; it stays null if the lookup fails, which hides the colleague-only
	 * entries.
	 */
	private Contact contact;

	@Override
	protected MessageViewTemplate[] getMessageViewTemplates() {
		// Covers sent and received text, file, image, voice, location and link messages, plus
		// friend-accept, both sides of the location request and the file-received notice; the
		// Outogoig templates cover the uploading, downloading and valid states of files and
		// images.
		return new MessageViewTemplate[] { new SentTextMessageViewTemplate(),
				new SingleChatTextReceivedMessageViewTemplate(), new OutogoigFileValidMessageViewTemplate(),
				new OutogoigFileUploadingMessageViewTemplate(), new OutogoigFileDownloadingMessageViewTemplate(),
				new SingleChatFileReceivedMessageViewTemplate(), new OutogoigImageUploadingMessageViewTemplate(),
				new OutogoigImageDownloadingMessageViewTemplate(), new OutogoigImageVaildMessageViewTemplate(),
				new SingleChatImageReceivedMessageViewTemplate(), new SentVoiceMessageViewTemplate(),
				new SingleChatVoiceReceivedMessageViewTemplate(), new SentLocationMessageViewTemplate(),
				new SingleChatLocationReceivedMessageViewTemplate(), new SentLinkMessageViewTemplate(),
				new SingleChatLinkMessageViewTemplate(), new FriendAcceptMessageViewTemplate(),
				new AskLocationReceivedMessageViewTemplate(), new AskLocationMessageViewTemplate(),
				new FileReceivedNotificationMessageViewTemplate() };
	}

	/**
	 * Loads the contact for msgOwn into the field as a side effect; a PersistException is printed
	 * and swallowed, and the contact is left unchanged. The returned component id is always the
	 * empty string.
	 */
	@Override
	protected String getCompId(Context context, String msgOwn) {
		try {
			contact = application.getContactService().getContact(msgOwn);
		} catch (PersistException e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	protected int getMsgType() {
		return 0;
	}

	@Override
	protected String getRecentTypeId() {
		return "S";
	}

	@Override
	protected void setSpecialAttribute(Message msg) {
	}

	@Override
	protected View getListHeaderView(Context applicationContext) {
		return null;
	}

	@Override
	protected List<MessageProperties> queryMessages(int start, int limit) {
		return null;
	}

	@Override
	protected int getCount() {
		return -1;
	}

	@Override
	protected String orderMsg() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title view is looked up after super.onCreate, so the layout containing it must be in
		// place by then; otherwise findViewById returns null and setVisibility throws.
		super.onCreate(savedInstanceState);
		TextView mTextViewTitle = (TextView) findViewById(R.id.chat_titlebar_TitleName);
		mTextViewTitle.setVisibility(View.VISIBLE);
		mTextViewTitle.setText(application.getContactService().getContactShowName(msgOwn));
		setChatTypes();
	}

	private boolean isWorkmate() {
		// Boolean.TRUE.equals treats a null workmate flag as false, and a null contact also gives
		// false, so a failed lookup falls back to the non-colleague menu.
		return contact != null && Boolean.TRUE.equals(contact.getWorkmate());
	}

	private void setChatTypes() {
		// List order is menu order. A colleague gets six entries: task, photo, camera, file, ask
		// location, send location. Anyone else gets four: photo, camera, file, send location.
		ArrayList<ItemInfo> mDate = new ArrayList<ItemInfo>();
		if (isWorkmate()) {
			mDate.add(new ItemInfo(ChatTypeEnum.type_task_sned, R.drawable.crm_task_manager));
		}
		mDate.add(new ItemInfo(ChatTypeEnum.type_photo, R.drawable.expand_chat_ways_photo));
		mDate.add(new ItemInfo(ChatTypeEnum.type_camera, R.drawable.expand_chat_ways_camera));
		mDate.add(new ItemInfo(ChatTypeEnum.type_file, R.drawable.expand_chat_ways_file));
		if (isWorkmate()) {
			mDate.add(new ItemInfo(ChatTypeEnum.type_ask_location, R.drawable.expand_chat_ways_ask_location));
		}
		mDate.add(new ItemInfo(ChatTypeEnum.type_send_location, R.drawable.expand_chat_ways_send_location));
		gridView.setClick(this, itemClickL, mDate);
	}

	ExpandChatWays.ItemClickL itemClickL = new ExpandChatWays.ItemClickL() {
		@Override
		public void onItemClickL(ChatTypeEnum chatTypeEnum, int position) {
			// A null entry is ignored, and any exception from the chosen action is printed and
			// swallowed, so a failed tap leaves the screen open.
			if (chatTypeEnum != null) {
				try {
					switch (chatTypeEnum) {
					case type_camera:
						// Camera and photo picking both need the storage check to pass; otherwise
						// the tap does nothing.
						if (FileUtils.isStorageCardRd(ChatActivity.this)) {
							startSystemCameraActivity();
						}
						break;
					case type_photo:
						if (FileUtils.isStorageCardRd(ChatActivity.this)) {
							Intent intentImg = new Intent(ChatActivity.this, PhotoSelectActivity.class);
							// Caps the picker at 6 images; the result returns with request code
							// GET_IMG.
							intentImg.putExtra("maxCount", 6);
							startActivityForResult(intentImg, GET_IMG);
						}
						break;
					case type_file:
						Intent intent = new Intent(ChatActivity.this, FileListActivity.class);
						startActivityForResult(intent, OPEN_FILE);
						break;
					case type_send_location:
						Intent intentLoc = new Intent(ChatActivity.this, LocationActivity.class);
						startActivityForResult(intentLoc, GET_LOC);
						break;
					case type_ask_location:
						// Builds the request text as the user's own name, a space, then the fixed
						// notice; with an empty or null name the notice stands alone. For the name
						// X the text is "X " followed by the notice.
						String name = application.getContactService().getMyName();
						StringBuffer buffer = new StringBuffer();
						if (!TextUtils.isEmpty(name)) {
							buffer.append(name).append(" ");
						}
						buffer.append("正在使用 '你在哪' 功能");
						messageService.sendMessage(messageService.getDefaultMessage(buffer.toString(), getMsgType(), 1,
								new PeerId(msgOwn, compId)));
						break;
					case type_task_sned:
						Intent intentTask = new Intent(ChatActivity.this, CreateTaskActivity.class);
						Bundle bundle = new Bundle();
						// Passed under "ImUnifyContact", the key CreateTaskActivity reads when no
						// "ChooseContact" is given; a null contact there makes that screen toast
						// and close.
						bundle.putSerializable("ImUnifyContact", contact);
						intentTask.putExtras(bundle);
						startActivity(intentTask);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * super sees every result first; this class adds handling for GET_LOC only.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == GET_LOC) {
			LocationInfo info = (LocationInfo) data.getSerializableExtra("loc");
			// Builds a location message with a fixed text body and puts latitude under int
			// attribute 13, longitude under 11 and the address under string attribute 12; the
			// receiving side must read the same keys.
			Message message = messageService.getDefaultMessage("[位置]", getMsgType(), 2, new PeerId(msgOwn, compId));
			message.setIntAttribute(13, info.getLatitude());
			message.setIntAttribute(11, info.getLongitude());
			message.setStringAttribute(12, info.getAddress());
			messageService.sendMessage(message);
		}
	}
}
