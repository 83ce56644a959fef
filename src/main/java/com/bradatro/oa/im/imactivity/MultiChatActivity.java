/*
 * Runs a group conversation screen: it resolves the group from the msgOwn intent extra, fills a
 * message list from local storage, and keeps that list current as messages, delivery receipts and
 * file-transfer events arrive. Outgoing text, location and file messages are built as Message
 * packets addressed to the group's entity ID and domain. They all pass through sendMessage, which
 * stores them, shows them and hands them to the service layer. Older history is paged in from the
 * top, ten at a time, when the list asks for more. A broadcast receiver renames the title or
 * closes the screen when the group changes or is removed, and lifecycle callbacks start and stop
 * the adapter and reset the unread count.
 */
package com.bradatro.oa.im.imactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.R;
import com.bradatro.oa.im.filemanage.FileListActivity;
import com.bradatro.oa.im.imconnectionservice.FileTransferInfo;
import com.bradatro.oa.im.imconnectionservice.GroupService;
import com.bradatro.oa.im.imconnectionservice.MessageService;
import com.bradatro.oa.im.imconnectionservice.RecentChatService;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.imenum.ChatTypeEnum;
import com.bradatro.oa.im.imenum.GroupChatEnum;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.ItemInfo;
import com.bradatro.oa.im.improvider.MyGroup;
import com.bradatro.oa.im.imutil.FileUtils;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.ExpandChatWays;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;
import com.bradatro.oa.im.imwedgit.MsgListview;
import com.bradatro.oa.im.imwedgit.viewhandlers.GroupChatFileReceivedMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.GroupChatImageReceivedMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.GroupChatLinkMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.GroupChatLocationReceivedMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.GroupChatNotificationMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.GroupChatTextReceivedMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.GroupChatVoiceReceivedMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.SentFileMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.SentImageMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.SentLinkMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.SentLocationMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.SentTextMessageViewTemplate;
import com.bradatro.oa.im.imwedgit.viewhandlers.SentVoiceMessageViewTemplate;
import com.eltetec.utils.album.photoselect.PhotoSelectActivity;
import com.bradatro.oa.imgroupchat.GroupChatHandler;
import com.bradatro.oa.provider.ImSign;
import com.bradatro.oa.util.LogUtil;
import com.bradatro.oa.util.ToastUtil;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.MessageReceipt;
import com.syrenia.im.protocol.packet.PeerId;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 群聊
 */
public class MultiChatActivity extends BaseChatActivity {
	/**
	 * Created only in initView, which runs after onCreate confirms a usable group.
	 */
	private ChatMessageAdapter messageAdapter;
	private ImageView imgMenu;
	/**
	 * Set once onRefreshT finds the adapter already holds every stored message; after that,
	 * further refresh requests load nothing.
	 */
	private boolean allFetched = false;
	private RelativeLayout handRel;
	private MsgListview mChatMsgListView;
	/**
	 * Looked up from the msgOwn extra in initTopView and reloaded on a rename broadcast; its
	 * entity ID and domain address every history query and outgoing message.
	 */
	private MyGroup group;
	private ExpandChatWays gridView;
	private TextView titleMark;
	private EditText mEditTextInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The msgOwn extra names the group; without it there is nothing to open, so the screen
		// closes at once.
		if (TextUtils.isEmpty(getIntent().getStringExtra("msgOwn"))) {
			Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// A registration failure is only logged, so the screen still opens but gets no rename or
		// remove updates.
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.bradatro.oa.GROUP_BROADCAST");
			registerReceiver(groupbroadcast, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stop before building the list, loading history or adding listeners when no usable group
		// was resolved.
		if (group == null || !group.isAvailable()) {
			return;
		}
		initView();
		MessageService messageService = MessageService
				.newMessageService(getApplicationContext());
		// Show at most the newest 50 stored messages. With 30 stored, loadMessage(0, 30, 30) loads
		// them all; with 120 stored, loadMessage(70, 50, 50) loads indexes 70 to 119 and selects
		// position 50.
		int co = messageService.getMessageCount(group.getEntityID(),
				GroupChatHandler.getGroupDomain(MultiChatActivity.this, group));
		if (co <= 50) {
			loadMessage(0, co, co, false);
		} else {
			loadMessage(co - 50, 50, 50, false);
		}

		// Listeners are added only after the adapter exists so incoming events have a list to
		// update; onDestroy removes both.
		ServiceUtils.addMessageEventHandler(getApplicationContext(), this);
		ServiceUtils.addFileTransferListener(getApplicationContext(), this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ServiceUtils.removeMessageEventHandler(getApplicationContext(), this);
		ServiceUtils.removeFileTransferListener(getApplicationContext(), this);
		// Each cleanup step has its own try, so a failing adapter release does not stop the
		// receiver from being unregistered.
		try {
			messageAdapter.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			unregisterReceiver(groupbroadcast);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads limit stored messages from index start and either prepends them as older history or
	 * appends them. When prepending, the selection becomes the number inserted plus the old first
	 * visible position plus one: 10 inserted while row 0 was on top selects 11. Otherwise the
	 * given selection is used directly.
	 */
	private void loadMessage(int start, int limit, int selection,
			boolean addTopLocation) {
		MessageService messageService = MessageService
				.newMessageService(getApplicationContext());
		List<ImMessage> tempList = messageService.getMessages(
				group.getEntityID(),
				GroupChatHandler.getGroupDomain(this, group), start, limit);
		// Captured before the adapter changes so the prepend case can offset from the old top row.
		int loc = mChatMsgListView.getFirstVisiblePosition();
		if (tempList != null) {
			if (addTopLocation) {
				messageAdapter.insertMessages(0, tempList);
			} else {
				messageAdapter.appendMessages(tempList);
			}
		}

		if (addTopLocation) {
			mChatMsgListView.setSelection(tempList.size() + loc + 1);
		} else {
			mChatMsgListView.setSelection(selection);
		}
	}

	@Override
	protected void initTopView(BaseChatActivity context) {
		try {
			handRel = (RelativeLayout) (context
					.findViewById(R.id.activity_chat_inputBar));
			mChatMsgListView = (MsgListview) context
					.findViewById(R.id.activity_chat_msg_listView);
			mChatMsgListView.setRequestListViewData(MultiChatActivity.this);
			gridView = (ExpandChatWays) findViewById(R.id.expand_chat_ways_main);
			group = GroupService.newGroupService(getApplicationContext())
					.getGroup(this.getIntent().getStringExtra("msgOwn"));
			if (group == null || !group.isAvailable()) {
				RecentChatService.newRecentChatService(context)
						.removeGroupChat(
								this.getIntent().getStringExtra("msgOwn"));
				finish();
				return;
			}
			TextView mTextViewTitle = (TextView) findViewById(R.id.chat_titlebar_TitleName);
			mTextViewTitle.setVisibility(View.VISIBLE);
			mTextViewTitle.setText(group.getName());

			titleMark = (TextView) context
					.findViewById(R.id.chat_titlebar_mark);
			titleMark.setVisibility(View.VISIBLE);

			// The msgOwn prefix picks the title tag: a G prefix shows the company-group label, P
			// the personal-group label, and anything else the department-group label.
			if (this.getIntent().getStringExtra("msgOwn")
					.startsWith(GroupChatEnum.G.toString())) {
				titleMark.setText(getResources().getString(
						R.string.company_group));
			} else if (this.getIntent().getStringExtra("msgOwn")
					.startsWith(GroupChatEnum.P.toString())) {
				titleMark.setText(getResources().getString(
						R.string.personal_group));
			} else {
				titleMark.setText(getResources().getString(
						R.string.depart_group));
			}
			imgMenu = (ImageView) findViewById(R.id.chat_titlebar_icon);
			imgMenu.setImageResource(R.drawable.group_top_menu);
			imgMenu.setVisibility(View.VISIBLE);
			imgMenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mInTent;
					// Groups of type P open the public-group detail screen; every other type opens
					// the member list. Both receive the group ID as groupId.
					if (group.getType().equals(GroupChatEnum.P.name())) {
						mInTent = new Intent(new Intent(MultiChatActivity.this,
								PublicGroupDetialActivity.class));
					} else {
						mInTent = new Intent(new Intent(MultiChatActivity.this,
								GroupMemberActivity.class));
					}
					mInTent.putExtra("groupId", group.getEntityID());
					startActivity(mInTent);
				}
			});
			mEditTextInput = (EditText) (context
					.findViewById(R.id.activity_chat_msg_et));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		// The template array covers sent and received forms of text, image, file, location, voice
		// and link messages, plus one group notification form.
		messageAdapter = new ChatMessageAdapter(
				MultiChatActivity.this,
				mChatMsgListView,
				new MessageViewTemplate[] {
						new SentTextMessageViewTemplate(),
						new GroupChatTextReceivedMessageViewTemplate(),
						new SentImageMessageViewTemplate(),
						new GroupChatImageReceivedMessageViewTemplate(),
						new SentFileMessageViewTemplate(),
						new GroupChatFileReceivedMessageViewTemplate(),
						new SentLocationMessageViewTemplate(),
						new GroupChatLocationReceivedMessageViewTemplate(),
						new SentVoiceMessageViewTemplate(),
						new GroupChatVoiceReceivedMessageViewTemplate(),
						new SentLinkMessageViewTemplate(),
						new GroupChatLinkMessageViewTemplate(),
						new GroupChatNotificationMessageViewTemplate() });
		mChatMsgListView.setAdapter(messageAdapter);
		mChatMsgListView.setSelection(messageAdapter.getCount());
		// 初始化下方弹出view
		gridView = (ExpandChatWays) findViewById(R.id.expand_chat_ways_main);
		ArrayList<ItemInfo> mDate = new ArrayList<ItemInfo>();
		mDate.add(new ItemInfo(ChatTypeEnum.type_photo,
				R.drawable.expand_chat_ways_photo));
		mDate.add(new ItemInfo(ChatTypeEnum.type_camera,
				R.drawable.expand_chat_ways_camera));
		mDate.add(new ItemInfo(ChatTypeEnum.type_file,
				R.drawable.expand_chat_ways_file));
		mDate.add(new ItemInfo(ChatTypeEnum.type_send_location,
				R.drawable.expand_chat_ways_send_location));
		// The notification action is offered only when the group type is not P, which matches the
		// create-notification branch in itemClickL.
		if (!group.getType().equals(GroupChatEnum.P.name())) {
			mDate.add(new ItemInfo(ChatTypeEnum.type_send_notification,
					R.drawable.notice));
		}
		gridView.setClick(this, itemClickL, mDate);
	}

	@Override
	protected void onActivityResultT(int requestCode, int resultCode, Intent data) {
		// Only the location picker result is handled here; it returns an ImSign carrying
		// coordinates and a remark.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// GET_LOC matches the request code used when opening LocationActivity from the action
			// grid.
			case GET_LOC:
				try {
					ImSign imSign = (ImSign) data.getSerializableExtra("imsign");
					Message msg = new Message();
					String user = RosterService.newInstance(this)
							.getMyImNumber();
					msg.setFrom(new PeerId(user));
					msg.setTo(new PeerId(group.getEntityID(), GroupChatHandler
							.getGroupDomain(this, group)));
					msg.setMessageBody("[位置]");
					msg.setMessageType(1);
					msg.setBusinessType(1);
					msg.setArrivedTime(System.currentTimeMillis());
					// Attribute 1 holds the sender's own IM number, as in text messages;
					// attributes 13, 11 and 12 take the latitude, longitude and remark from the
					// picked sign.
					msg.setStringAttribute(1, user);
					msg.setIntAttribute(13, imSign.getLatitude());
					msg.setIntAttribute(11, imSign.getLongitude());
					msg.setStringAttribute(12, imSign.getRemark());
					sendMessage(msg);
				} catch (Exception e) {
					try {
						e.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void sendFile(File sendFile, String body, String mineType) {
		try {
			if (sendFile == null || !sendFile.exists()
					|| sendFile.length() == 0) {
				Log.d("Feng", "&&&&&&&&语音文件不存在，取消发送语音消息");
				return;
			}
			Message msg = ChatActivity.sendFile(MultiChatActivity.this,
					new PeerId(group.getEntityID(), GroupChatHandler
							.getGroupDomain(this, group)),
					1, sendFile, body, mineType);
			sendMessage(msg);
		} catch (Exception e) {
			LogUtil.print(e);
		}
	}

	/**
	 * Single send path. The packet is turned into an ImMessage, saved locally, appended and
	 * scrolled into view before the network send, so the user sees it even if sending then throws.
	 * Business type 31 is only stored and shown: it skips clearing the input and the network send.
	 */
	protected void sendMessage(Message msg) {
		try {
			ImMessage item = getImMessage(msg);
			MessageService.newMessageService(getApplicationContext())
					.saveMessage(item, msg);
			messageAdapter.appendMessage(item);
			mChatMsgListView.setSelection(messageAdapter.getCount() - 1);
			if (msg.getBusinessType() != 31) {
				mEditTextInput.setText("");
				ServiceUtils.sendMessage(MultiChatActivity.this,
						msg.getTo(), msg);
			}
		} catch (Exception e) {
			Log.d("syrenia_log", "@@@" + e.toString());
			e.printStackTrace();
		}

	}

	/**
	 * A rename extra reloads the group and updates the title. A remove extra finishes the screen
	 * only when its ID equals this group's entity ID.
	 */
	private BroadcastReceiver groupbroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Log.d("Error", "MultiChatActivity");
				if (intent.getAction().equals("com.bradatro.oa.GROUP_BROADCAST")) {
					if (intent.hasExtra("com.bradatro.oa.GROUP_BROADCAST.RENAME_GROUP")) {
						group = GroupService
								.newGroupService(getApplicationContext())
								.getGroup(
										getIntent().getStringExtra("msgOwn"));
						((TextView) findViewById(R.id.chat_titlebar_TitleName))
								.setText(group.getName());
					}
					if (intent.hasExtra("com.bradatro.oa.GROUP_BROADCAST.REMOVE_GROUP")) {
						String groupId = intent
								.getStringExtra("com.bradatro.oa.GROUP_BROADCAST.REMOVE_GROUP");
						if (groupId.equals(group.getEntityID())) {
							finish();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}

	/**
	 * True between onPause and onResume; onReceiveMessageT marks arriving messages as read only
	 * while this is false.
	 */
	private boolean paused = false;

	@Override
	protected void onPause() {
		super.onPause();
		messageAdapter.stop();
		paused = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("syrenia_log", "MultiChatActivity onStart()");
		try {
			messageAdapter.init();
			RecentChatFragment.sendRecentUnReadCast(MultiChatActivity.this,
					group.getEntityID(), GroupChatHandler
							.getGroupDomain(this, group));
			RecentChatService
					.newRecentChatService(MultiChatActivity.this)
					.setRecentChatUnreadCount(group.getEntityID(),
							GroupChatHandler.getGroupDomain(this, group), 0, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("syrenia_log", "MultiChatActivity onStop()");
		try {
			messageAdapter.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void clickSendBtn(String txtBody) {
		try {
			if (!TextUtils.isEmpty(txtBody)) {
				Message msg = new Message();
				msg.setMessageBody(txtBody);
				msg.setMessageType(1);
				msg.setBusinessType(0);
				msg.setTo(new PeerId(group.getEntityID(), GroupChatHandler
						.getGroupDomain(MultiChatActivity.this, group)));
				String user = RosterService.newInstance(this).getMyImNumber();
				msg.setFrom(new PeerId(user));
				msg.setArrivedTime(System.currentTimeMillis());
				msg.setStringAttribute(1, user);
				sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Transfer callbacks update the row that matches the session ID. An error sets SendFail, a
	 * cancel sets cancel and a completion sets SendSuccess_c2s; progress reported to onDataT is
	 * not shown.
	 */
	@Override
	protected void onErrorT(FileTransferInfo info) {
		messageAdapter.refreshFileTransferMessageStatus(info.getSessionId(),
				MessageSendStatusEnum.SendFail);
	}

	@Override
	protected void onDataT(FileTransferInfo info, long fileSize, long sent) {
	}

	@Override
	protected void onCancelT(FileTransferInfo info) {
		messageAdapter.refreshFileTransferMessageStatus(info.getSessionId(),
				MessageSendStatusEnum.cancel);
	}

	@Override
	protected void onCompleteT(FileTransferInfo info) {
		messageAdapter.refreshFileTransferMessageStatus(info.getSessionId(),
				MessageSendStatusEnum.SendSuccess_c2s);
	}

	/**
	 * Delivery failure and server receipt update the row that matches the message ID, setting
	 * SendFail or SendSuccess_c2s.
	 */
	@Override
	protected void onDeliverFailedMessageT(Message message) {
		messageAdapter.refreshMessageStatus(message.getId().toString(),
				MessageSendStatusEnum.SendFail);
	}

	@Override
	protected void onServerReceiptMessageT(Message message) {
		messageAdapter.refreshMessageStatus(message.getId().toString(),
				MessageSendStatusEnum.SendSuccess_c2s);
	}

	@Override
	protected void onRefreshT() {
		MessageService messageService = MessageService
				.newMessageService(getApplicationContext());
		int count = messageService.getMessageCount(group.getEntityID(),
				GroupChatHandler.getGroupDomain(MultiChatActivity.this, group));
		if (!allFetched && count != 0) {
			int temp = count - messageAdapter.getCount();
			if (temp <= 0) {
				if (count > 10) {
					ToastUtil.showToast(this, 0, "没有更多消息");
				}
				allFetched = true;
			} else {
				if (temp >= 10) {
					loadMessage(count - messageAdapter.getCount() - 10, 10,
							10, true);
				} else {
					loadMessage(0, temp, temp, true);
				}
			}
		}

	}

	@Override
	protected void onClientReceiptMessageT(MessageReceipt message) {
	}

	@Override
	protected boolean onReceiveMessageT(Object ms) {
		boolean isRead = false;
		if (ms != null && (ms instanceof ImMessage)) {
			try {
				ImMessage imMessage = (ImMessage) ms;
				if (imMessage.getMsgOwn().equals(group.getEntityID())
						&& (imMessage.getMsgComponentId()
								.equals(GroupChatHandler.getGroupDomain(
										MultiChatActivity.this, group)))

						&& imMessage.getMsgType() == 1) {
					messageAdapter.appendMessage(imMessage);
					mChatMsgListView.setSelection(messageAdapter.getCount() - 1);
					if (!paused) {
						RecentChatService recentChatService = RecentChatService
								.newRecentChatService(getApplicationContext());
						recentChatService.setRecentChatUnreadCount(
								group.getEntityID(),
								GroupChatHandler.getGroupDomain(this, group), 0,
								true);
						isRead = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isRead;
	}

	/**
	 * Routes action-grid taps. File, photo, camera and location open pickers whose results come
	 * back by request code. Photo selection is capped at 6, and both photo and camera first check
	 * that storage is ready. The notification entry opens the create screen for this group without
	 * waiting for a result.
	 */
	ExpandChatWays.ItemClickL itemClickL = new ExpandChatWays.ItemClickL() {
		public void onItemClickL(ChatTypeEnum clickType) {
			if (clickType != null) {
				try {
					switch (clickType) {
					case type_file:
						Intent tempIntent = new Intent(MultiChatActivity.this,
								FileListActivity.class);
						startActivityForResult(tempIntent, OPEN_FILE);
						break;
					case type_photo:// 照片
						if (FileUtils.isStorageCardRd(MultiChatActivity.this)) {
							Intent intentImg = new Intent(
									MultiChatActivity.this,
									PhotoSelectActivity.class);
							intentImg.putExtra("maxCount", 6);
							startActivityForResult(intentImg, GET_IMG);
						}
						break;
					case type_camera:// 照相机
						if (FileUtils.isStorageCardRd(MultiChatActivity.this)) {
							startSystemCameraActivity();
						}
						break;
					case type_send_location:
						Intent intentLoc = new Intent(MultiChatActivity.this,
								LocationActivity.class);
						intentLoc.putExtra("signType", "chat_loc");
						startActivityForResult(intentLoc, GET_LOC);
						break;
					case type_send_notification:
						Intent intentNtf = new Intent(MultiChatActivity.this,
								CreateNotificationActivity.class);
						intentNtf.putExtra("groupId", group.getEntityID());
						startActivity(intentNtf);
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

}
