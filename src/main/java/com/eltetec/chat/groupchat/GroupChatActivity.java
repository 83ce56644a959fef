/*
 * Runs a group chat screen on top of AbstractChatActivity, supplying the group-specific parts: the
 * message row templates, the compId, the type codes and the extra send actions. getCompId loads
 * the Group record for msgOwn into the shared group field, and initTopView, addNoticeFunction,
 * isLead and the click handlers all read that field afterwards. The send-notification action is
 * offered straight away for type E groups, and for type D groups when the permit is already
 * stored; otherwise it is added later, if a server check confirms department leadership. A group
 * service listener is registered in onCreate and removed in onDestroy, and each change
 * notification reloads the group and either refreshes the title bar or closes the screen.
 */
package com.eltetec.chat.groupchat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.AbstractChatActivity;
import com.eltetec.chat.ChatTypeEnum;
import com.eltetec.chat.ItemInfo;
import com.eltetec.chat.noticechat.CreateNotificationActivity;
import com.eltetec.chat.zone.activitys.GxZoneActivity;
import com.eltetec.db.PersistException;
import com.eltetec.entity.Group;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.location.LocationActivity;
import com.eltetec.services.location.LocationInfo;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.ImUtils;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.album.photoselect.PhotoSelectActivity;
import com.eltetec.utils.filemanage.FileListActivity;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.ExpandChatWays;
import com.eltetec.widgets.msgchatviewhandlers.GroupChatFileReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.GroupChatImageReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.GroupChatLinkMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.GroupChatLocationReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.GroupChatNotificationMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.GroupChatTextReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.GroupChatVoiceReceivedMessageViewTemplate;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatActivity extends AbstractChatActivity implements GroupListener {
	private Group group;
	@Override
	protected MessageViewTemplate[] getMessageViewTemplates() {
		// Sent and received variants are listed for each content kind (text, file, image, voice,
		// location, link), plus a notification template; a new message kind needs its templates
		// added here.
		return new MessageViewTemplate[] { new SentTextMessageViewTemplate(),
				new GroupChatTextReceivedMessageViewTemplate(), new OutogoigFileValidMessageViewTemplate(),
				new OutogoigFileUploadingMessageViewTemplate(), new OutogoigFileDownloadingMessageViewTemplate(),
				new GroupChatFileReceivedMessageViewTemplate(), new OutogoigImageUploadingMessageViewTemplate(),
				new OutogoigImageDownloadingMessageViewTemplate(), new OutogoigImageVaildMessageViewTemplate(),
				new GroupChatImageReceivedMessageViewTemplate(), new SentVoiceMessageViewTemplate(),
				new GroupChatVoiceReceivedMessageViewTemplate(), new SentLocationMessageViewTemplate(),
				new GroupChatLocationReceivedMessageViewTemplate(),new SentLinkMessageViewTemplate(),new GroupChatLinkMessageViewTemplate(),
				new GroupChatNotificationMessageViewTemplate()};
	}

	@Override
	protected String getCompId(Context context, String msgOwn) {
		// finish() only schedules closing and does not return early, so a missing group still
		// yields "groupchat." while the activity shuts down; a PersistException yields the empty
		// string.
		String compId = "";
		try {
			group = application.getEntityManager().get(Group.class, msgOwn);
			if (group == null) {
				finish();
			}
			compId = "groupchat.";
		} catch (PersistException e) {
			finish();
		}

		return compId;
	}

	@Override
	protected int getMsgType() {
		// Also passed to getDefaultMessage when a location message is built in onActivityResult.
		return 1;
	}

	@Override
	protected String getRecentTypeId() {
		return "G";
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initTopView and setChatTypes read the group field, so they depend on it having been
		// loaded before this point; a null group in initTopView ends in the catch below.
		initTopView();
		setChatTypes();
		// Paired with removeContactListener in onDestroy, so the group service stops calling back
		// into this activity once it is destroyed.
		application.getGroupService().addContactListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including a return from the pickers, so the input field regains
		// focus and the keyboard is shown again each time.
		if (mEditTextInput != null) {
			mEditTextInput.setFocusableInTouchMode(true);
			mEditTextInput.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) mEditTextInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(mEditTextInput, 0);
		}
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		application.getGroupService().removeContactListener(this);
	}

	@Override
	protected String orderMsg() {
		return null;
	}

	/**
	 * 初始化TopView
	 */
	private void initTopView() {
		// Any failure here, such as a missing view or a null group, is printed and leaves the
		// title bar partly set up rather than crashing the screen.
		try{
			TextView mTextViewTitle = (TextView) findViewById(R.id.chat_titlebar_TitleName);
			mTextViewTitle.setVisibility(View.VISIBLE);
			mTextViewTitle.setText(group.getName());

			TextView titleMark = (TextView)findViewById(R.id.chat_titlebar_mark);
			titleMark.setVisibility(View.VISIBLE);
			// The mark text is derived from the group type by ImUtils.getEnumFieldValue.
			titleMark.setText(ImUtils.getEnumFieldValue(group.getType()));

			ImageView imgMenu = (ImageView)findViewById(R.id.chat_titlebar_icon);
			imgMenu.setImageResource(R.drawable.group_top_menu);
			imgMenu.setVisibility(View.VISIBLE);

			imgMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The menu icon opens the group zone, identified by the group id.
					Intent intentZone = new Intent(GroupChatActivity.this, GxZoneActivity.class);
					intentZone.putExtra("groupId", group.getId());
					startActivity(intentZone);
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void setChatTypes() {
		ArrayList<ItemInfo> mDate = new ArrayList<ItemInfo>();
		mDate.add(new ItemInfo(ChatTypeEnum.type_photo, R.drawable.expand_chat_ways_photo));
		mDate.add(new ItemInfo(ChatTypeEnum.type_camera, R.drawable.expand_chat_ways_camera));
		mDate.add(new ItemInfo(ChatTypeEnum.type_file, R.drawable.expand_chat_ways_file));
		mDate.add(new ItemInfo(ChatTypeEnum.type_send_location,R.drawable.expand_chat_ways_send_location));
		// Must run before setClick so that a notice item granted synchronously is part of the
		// initial grid; the isLead path instead adds its item later through gridView.addItem.
		addNoticeFunction(mDate);
		gridView.setClick(this, itemClickL, mDate);
	}

	private void addNoticeFunction(ArrayList<ItemInfo> mDate){
		// With a null group or a null type nothing is added; types other than E and D also add
		// nothing.
		GroupType groupType = group == null ? null : group.getType();
		if(groupType != null){
			switch (groupType){
				case E:
					mDate.add(new ItemInfo(ChatTypeEnum.type_send_notification,R.drawable.notice));
					break;
				case D:
					//    首次 调用接口 getNoticeSendPermit是0 时
					//    getNoticeSendPermit是一 时
					if (group.getNoticeSendPermit()){
						mDate.add(new ItemInfo(ChatTypeEnum.type_send_notification,R.drawable.notice));
					}else {
						// The permit is not stored yet, so the server is asked, and the item may
						// appear after the grid is already shown.
						isLead();
					}
					break;
			}
		}
	}

	/*判断本人 是否是 此部门领导，是的话加入功能*/
	private void isLead(){
		// Without an internal id no request is made, and a type D group with no stored permit gets
		// no notice action.
		if (group.getInternalId() != null){
			Invoke invoke = new Invoke(GroupChatActivity.this, null);
			invoke.getEntCommandCall().jsonInvoke(CmdUrl.isDepartmentLeader, JsonUtil.toJsonObject("id", group.getInternalId()), new SuccessCallback<JSONObject>() {
				@Override
				public void onResult(JSONObject ret) {
					try {
						// Both flags must be true; a missing key throws JSONException, which is
						// only printed, so the item is not added.
						if (ret.getBoolean("success") && ret.getBoolean("messages")) {
							gridView.addItem(new ItemInfo(ChatTypeEnum.type_send_notification, R.drawable.notice));
							// Storing the permit as 1 lets later openings take the
							// getNoticeSendPermit branch in addNoticeFunction and skip this
							// request.
							application.getGroupService().updateNoticeSendPermit(group.getId(),1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new FailureCallback() {
				@Override
				public void onFailure(Throwable throwable) {
					// A failed request is only logged; the grid simply stays without the notice
					// action.
					Logger.e(throwable.getMessage(), throwable);
				}
			});
		}
	}

	ExpandChatWays.ItemClickL itemClickL = new ExpandChatWays.ItemClickL() {
		@Override
		public void onItemClickL(ChatTypeEnum chatTypeEnum, int position) {
			if (chatTypeEnum != null){
				try{
					switch (chatTypeEnum){
						case type_camera:
							// Camera and photo picking first check the storage card with
							// FileUtils.isStorageCardRd and do nothing if it fails; the file and
							// location actions have no such check.
							if (FileUtils.isStorageCardRd(GroupChatActivity.this)) {
								startSystemCameraActivity();
							}
							break;
						case type_photo:
							if (FileUtils.isStorageCardRd(GroupChatActivity.this)){
								Intent intentImg = new Intent(GroupChatActivity.this, PhotoSelectActivity.class);
								// The picker allows at most 6 images. Its result comes back on
								// request code GET_IMG, which this class does not handle, so the
								// superclass must.
								intentImg.putExtra("maxCount",6);
								startActivityForResult(intentImg,GET_IMG);
							}
							break;
						case type_file:
							Intent intent =new Intent(GroupChatActivity.this,FileListActivity.class);
							startActivityForResult(intent, OPEN_FILE);
							break;
						case type_send_location:
							Intent intentLoc = new Intent(GroupChatActivity.this, LocationActivity.class);
							startActivityForResult(intentLoc, GET_LOC);
							break;
						case type_send_notification:
							Intent intentNtf = new Intent(GroupChatActivity.this, CreateNotificationActivity.class);
							// The notification editor is told which group it is for through the
							// groupId extra.
							intentNtf.putExtra("groupId", group.getId());
							startActivity(intentNtf);
							break;
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void  onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only GET_LOC (location) is handled here. OPEN_FILE and GET_IMG, and everything else,
		// are left to super.onActivityResult above.
		if (resultCode == RESULT_OK){
			switch (requestCode){
				case GET_LOC:
					// The picked location arrives as the serializable extra "loc" and is sent at
					// once as a message to this group.
					LocationInfo info = (LocationInfo) data.getSerializableExtra("loc");
					Message message = messageService.getDefaultMessage("[位置]", getMsgType(), 1, new PeerId(msgOwn, compId));
					// Latitude, longitude and address go into attribute keys 13, 11 and 12
					// respectively, which the receiving side must read with the same keys.
					message.setIntAttribute(13,info.getLatitude());
					message.setIntAttribute(11,info.getLongitude());
					message.setStringAttribute(12,info.getAddress());
					messageService.sendMessage(message);
					break;
			}
		}
	}

	@Override
	public void onGroupsChanged(){
		// new Handler() binds to the calling thread's Looper, so the reload runs on that thread's
		// message queue rather than inline; the what value 1 is not read by handleMessage.
		new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				try {
					group = application.getEntityManager().get(Group.class, msgOwn);
					// A group that was deleted or marked unavailable closes the chat; otherwise
					// only the title bar is refreshed and the action grid is left as it was.
					if (group != null && group.getAvailable()){
						initTopView();
					}else{
						finish();
					}
				} catch (PersistException e) {
					// A storage error leaves the previous group object in place and the screen
					// open.
					e.printStackTrace();
				}
			}
		}.sendEmptyMessage(1);

	}
}
