/*
 * Runs a chat screen for one conversation, identified by msgOwn and compId, whose header and
 * action buttons come from a leading message held in firstMsg. When such a message exists at
 * creation, the input bar is hidden, the title and the optional details menu are set, and the
 * remote getCompChatInfo call fetches the display fields and actions. Incoming or synchronized
 * messages of business type 10 or 1 rebuild that state from the message's own attributes 201 and
 * 208. The resulting CusChatInfo drives refView. A closed chat hides the input, while an open one
 * gets photo, camera, file and location items plus one grid item per action. Call actions send
 * command 255 and View actions open a web app.
 */
package com.eltetec.chat.compchat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.AbstractChatActivity;
import com.eltetec.chat.ChatTypeEnum;
import com.eltetec.chat.ItemInfo;
import com.eltetec.chat.interchat.CusChatAction;
import com.eltetec.chat.interchat.CusChatDisplayField;
import com.eltetec.chat.interchat.CusChatInfo;
import com.eltetec.db.PersistException;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.location.LocationActivity;
import com.eltetec.services.message.businessofflinemsg.BusinessOfflineMsg;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.album.photoselect.PhotoSelectActivity;
import com.eltetec.utils.filemanage.FileListActivity;
import com.eltetec.utils.invoke.AttributeInit;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.DefaultDialog;
import com.eltetec.widgets.ExpandChatWays;
import com.eltetec.widgets.msgchatviewhandlers.CompChatFileReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.CompChatImageReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.CompChatTextReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.CompChatVoiceReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.CompConnectChatReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.CompDoFunctionReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.CompDoFunctionSentMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.MessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigFileDownloadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigFileUploadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigFileValidMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigImageDownloadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigImageUploadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigImageVaildMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.SentLocationMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.SentTextMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.SentVoiceMessageViewTemplate;
import com.eltetec.widgets.webapp.WebAppActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterCompChatActivity extends AbstractChatActivity {

	@Override
	protected MessageViewTemplate[] getMessageViewTemplates() {
		MessageViewTemplate[] mvt = new MessageViewTemplate[] {
				new SentTextMessageViewTemplate(),
				new CompChatTextReceivedMessageViewTemplate(),

				new CompDoFunctionSentMessageViewTemplate(),
				new CompDoFunctionReceivedMessageViewTemplate(),

				new OutogoigFileValidMessageViewTemplate(),
				new OutogoigFileUploadingMessageViewTemplate(),
				new OutogoigFileDownloadingMessageViewTemplate(),
				new CompChatFileReceivedMessageViewTemplate(),

				new OutogoigImageUploadingMessageViewTemplate(),
				new OutogoigImageDownloadingMessageViewTemplate(),
				new OutogoigImageVaildMessageViewTemplate(),
				new CompChatImageReceivedMessageViewTemplate(),

				new SentVoiceMessageViewTemplate(),
				new CompChatVoiceReceivedMessageViewTemplate(),

				new SentLocationMessageViewTemplate(),

				new CompConnectChatReceivedMessageViewTemplate(),

		};
		return mvt;
	}

	/**
	 * Stays null until invokeCtTask succeeds or getInterFromMsg finds its message; refView treats
	 * null as a failed fetch and shows a toast.
	 */
	private CusChatInfo cusChatInfo;
	/**
	 * Supplies the title (attribute 200) and the menu JSON (attribute 204). While it is null,
	 * onCreate skips all header setup, and type-1 messages do not refresh the info.
	 */
	private Message firstMsg = null;
	/**
	 * Created in getListHeaderView and filled with one row per display field by setTopDetialView.
	 */
	private LinearLayout topDetialView;
	private RelativeLayout handRel;
	private TextView mTextViewTitle;
	private TextView menu;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Looks up the offline-message handler registered under 65 and, only if one exists, asks
		// it for absent messages of this conversation.
		BusinessOfflineMsg busiMsg = application.getBusinessOfflineMsgServer()
				.getAbsentMsg(65);
		if (busiMsg != null)
			busiMsg.requestAbsentMsg(compId, msgOwn, compId);
		firstMsg = CompChatService.getInstance(this).findFirstMsg(msgOwn,
				compId);
		if (firstMsg != null) {
			init();
			// On creation the info comes from the remote call, and refView runs later inside its
			// success callback, not here.
			getEnter(true, null);
		}
	}

	/**
	 * With true, refView waits for the asynchronous fetch; with false, the info is rebuilt at once
	 * from stored message msgId. An empty msgId leaves cusChatInfo as it was before refView runs.
	 */
	private void getEnter(boolean isOnCreate, String msgId) {
		if (isOnCreate) {
			invokeCtTask();
		} else {
			getInterFromMsg(msgId);
			refView();
		}

	}

	private void getInterFromMsg(String msgId) {
		if (!TextUtils.isEmpty(msgId)) {
			Message msg = application.getMessageService().getMessage(msgId);
			if (msg != null) {
				// The closed flag comes from the last special message of the conversation, not
				// from msg itself.
				this.cusChatInfo = new CusChatInfo(getClosed());
				try {
					this.cusChatInfo.setFields(new JSONArray(msg
							.getStringAttribute(201)));
					this.cusChatInfo.setActions(new JSONArray(msg
							.getStringAttribute(208)));
				} catch (JSONException e) {
					// If attribute 208 is not valid JSON, the new info keeps the fields set just
					// before and has no actions.
					e.printStackTrace();
				}
			}
		}

	}

	private void init() {
		initTopView();
	}

	private void initTopView() {
		handRel = (RelativeLayout) findViewById(R.id.activity_chat_inputBar);
		// The input bar stays hidden until refView decides whether the chat is open.
		handRel.setVisibility(View.GONE);
		gridView = (ExpandChatWays) findViewById(R.id.expand_chat_ways_main);
		mTextViewTitle = (TextView) findViewById(R.id.chat_titlebar_TitleName);
		mTextViewTitle.setVisibility(View.VISIBLE);
		menu = (TextView) findViewById(R.id.syrenia_topview_btnOk);
		String conId = firstMsg.getStringAttribute(204);
		showMenu(conId);
	}

	/**
	 * The chat counts as closed only when the last special message has byte attribute 209 equal to
	 * 1; no message, or any other value, means open.
	 */
	private boolean getClosed() {
		Message msg = CompChatService.getInstance(this).findLastSpecialMsg(
				msgOwn, compId);
		if (msg != null) {
			if (msg.getByteAttribute(209) == 1)
				return true;
		}
		return false;
	}

	private void showMenu(String conId) {
		try {
			// The menu appears only when conId parses as a JSON object that has "instanceId".
			// Invalid JSON throws before any visibility change, so the menu keeps its previous
			// state.
			if (conId != null && new JSONObject(conId).has("instanceId")) {
				menu.setVisibility(View.VISIBLE);
				menu.setText("详情");
				final JSONObject o = new JSONObject(conId);
				menu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// appId, url and launchOptions are read only at click time; if any is
						// missing, the web app is not opened.
						try {
							WebAppActivity.startWebapp(
									InterCompChatActivity.this,
									o.getString("instanceId"),
									o.getString("appId"), o.getString("url"),
									o.getString("launchOptions"), false, null, null);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				menu.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * There are three outcomes: no info hides the input and warns, closed info hides the input,
	 * and open info shows it and rebuilds the grid. The header rows are redrawn in both non-null
	 * cases.
	 */
	private void refView() {
		if (this.cusChatInfo == null) {
			handRel.setVisibility(View.GONE);
			hideBottomView();
			ToastUtil.showToast(this, Toast.LENGTH_LONG, "获取流程信息失败");
		} else {
			if (this.cusChatInfo.isClosed()) {
				handRel.setVisibility(View.GONE);
				hideBottomView();// 关闭后隐藏聊天布局
			} else {
				handRel.setVisibility(View.VISIBLE);
				createFunctionViews();
			}
			setTopDetialView();
		}
	}

	private void setTopDetialView() {
		try {
			// Clears the rows from an earlier refresh so that repeated refreshes do not duplicate
			// fields.
			if (topDetialView != null)
				topDetialView.removeAllViews();
			if (this.cusChatInfo != null) {
				String topic = firstMsg.getStringAttribute(200);
				mTextViewTitle.setText(TextUtils.isEmpty(topic) ? "" : topic);
				// With no display fields the method returns after the title is set, so no rows and
				// no divider line are added.
				if (this.cusChatInfo.getDisplayFields() == null) {
					return;
				}
				for (CusChatDisplayField field : this.cusChatInfo
						.getDisplayFields()) {
					if (field != null) {
						View itemView = getLayoutInflater().inflate(
								R.layout.bpm_chat_item_headview, null);
						((TextView) itemView.findViewById(R.id.label))
								.setText(field.getName() + ":");
						((TextView) itemView.findViewById(R.id.value))
								.setText(field.getValue());
						((ImageView) itemView.findViewById(R.id.icon))
								.setVisibility(View.GONE);
						topDetialView.addView(itemView);
					}
				}
				// A divider goes after the field rows; the explicit height of 2 replaces the
				// WRAP_CONTENT height passed to the constructor.
				View view = new View(this);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				param.height = 2;
				view.setLayoutParams(param);
				view.setBackgroundResource(R.drawable.nr_line);
				topDetialView.addView(view);
			}

		} catch (Exception e) {
			// Any exception, including one from a topDetialView that was never created, is
			// printed, and the rest of the header is skipped.
			e.printStackTrace();
		}

	}

	private void createFunctionViews() {
		// The four fixed items take positions 0 to 3 and action items follow. The click handler
		// indexes this same list by position, so both must keep the same order.
		final ArrayList<ItemInfo> mDate = new ArrayList<ItemInfo>();
		mDate.add(new ItemInfo(ChatTypeEnum.type_photo,
				R.drawable.expand_chat_ways_photo));
		mDate.add(new ItemInfo(ChatTypeEnum.type_camera,
				R.drawable.expand_chat_ways_camera));
		mDate.add(new ItemInfo(ChatTypeEnum.type_file,
				R.drawable.expand_chat_ways_file));
		mDate.add(new ItemInfo(ChatTypeEnum.type_send_location,
				R.drawable.expand_chat_ways_send_location));

		// Actions without an instance id get no grid item, so they cannot be triggered from here.
		for (CusChatAction action : this.cusChatInfo.getChatActions()) {
			if (action != null && action.getInstanceId() != null)
				mDate.add(new ItemInfo(action.get_id(),
						ChatTypeEnum.ct_function, action.getActionIcon()
								.toImgId(), action.getActionName()));
		}
		ExpandChatWays.ItemClickL itemClickL = new ExpandChatWays.ItemClickL() {
			@Override
			public void onItemClickL(ChatTypeEnum chatTypeEnum, int position) {
				if (chatTypeEnum == null)
					return;
				try {
					switch (chatTypeEnum) {
					case type_photo:
						if (FileUtils.isStorageCardRd(InterCompChatActivity.this)) {
							Intent intent = new Intent(
									InterCompChatActivity.this,
									PhotoSelectActivity.class);
							// Lets the picker return at most 6 photos.
							intent.putExtra("maxCount", 6);
							startActivityForResult(intent, GET_IMG);
						}
						break;
					case type_camera:
						if (FileUtils.isStorageCardRd(InterCompChatActivity.this)) {
							startSystemCameraActivity();
						}
						break;
					case type_send_location:
						Intent intentLoc = new Intent(
								InterCompChatActivity.this,
								LocationActivity.class);
						startActivityForResult(intentLoc, GET_LOC);
						break;
					case type_file:
						Intent it = new Intent(InterCompChatActivity.this,
								FileListActivity.class);
						startActivityForResult(it, OPEN_FILE);
						break;
					case ct_function:
						hidChatView();
						// Finds the action whose id matches the clicked item. For example,
						// position 5 is the second action appended after the four fixed items.
						for (CusChatAction action : InterCompChatActivity.this.cusChatInfo
								.getChatActions()) {
							if (mDate
									.get(position)
									.getId()
									.equals(action.get_id())) {
								doCtFunction(action);
								break;
							}
						}
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		gridView.setClick(this, itemClickL, mDate);
	}

	private void doCtFunction(final CusChatAction action) {
		// A null type, or any type other than Call or View, does nothing.
		if (action.getType() != null) {
			switch (action.getType()) {
			case Call:
				callAction(action);
				break;
			case View:
				WebAppActivity.startWebapp(this, action.getInstanceId(),
						action.getAppId(), action.getUrl(),
						action.getLaunchOptions(), false, null, null);
				break;

			default:
				break;
			}
		}
	}

	private void callAction(final CusChatAction action) {
		// An empty command does nothing. With confirmation enabled, the command is sent only from
		// the dialog's click listener.
		if (!TextUtils.isEmpty(action.getCommand())) {
			if (action.isAllowConfirm()) {
				DefaultDialog d = new DefaultDialog(this,
						action.getActionName(), action.getConfirmMessage(),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								invokeAction(action);
							}
						});
				d.showD();
			} else {
				invokeAction(action);
			}

		}
	}

	private void invokeAction(final CusChatAction action) {
		new Invoke(getApplicationContext()).getEntCommandCall().commandInvoke(
				new AttributeInit() {
					@Override
					public void init(Command cmd) {
						// Builds command 255. Attribute 1 is the action command prefixed with
						// "ext.", so "approve" becomes "ext.approve", and attribute 2 is {"id":
						// msgOwn}.
						cmd.setCommandId(255);
						cmd.setStringAttribute(1,
								"ext." + action.getCommand());
						cmd.setStringAttribute(
								2,
								JsonUtil.toJsonObject("id", msgOwn).toString());
					}
				}, new SuccessCallback<Command>() {
					@Override
					public void onResult(Command ret) {
						try {
							// Attribute 1 of the reply is parsed as JSON. A true "success" shows
							// the success toast; false, a missing key or unparsable text shows the
							// fail toast.
							if (new JSONObject(ret.getStringAttribute(1))
									.getBoolean("success")) {
								ToastUtil
										.showSuccessToast(InterCompChatActivity.this);
							} else {
								ToastUtil
										.showFailToast(InterCompChatActivity.this);
							}
						} catch (JSONException e) {
							ToastUtil.showFailToast(InterCompChatActivity.this);
						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {
						ToastUtil.showFailToast(InterCompChatActivity.this);
					}
				});
	}

	private void invokeCtTask() {
		// The request body carries the conversation id and this user's own IM number.
		new Invoke(getApplicationContext()).getEntCommandCall().jsonInvoke(
				CmdUrl.getCompChatInfo,
				JsonUtil.toJsonObject("id", msgOwn, "userId", application
						.getContactService().getMyImNumber()),
				new SuccessCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject ret) {
						try {
							// When "success" is false nothing happens: there is no refView and no
							// toast, and cusChatInfo keeps its earlier value.
							if (ret.getBoolean("success")) {
								InterCompChatActivity.this.cusChatInfo = new CusChatInfo(
										getClosed());
								// Without "messages" the new info has no fields or actions set,
								// and refView still runs with it.
								if (ret.has("messages")) {
									JSONArray actions = ret.getJSONObject(
											"messages").getJSONArray("actions");
									JSONArray fields = ret.getJSONObject(
											"messages").getJSONArray(
											"displayFields");
									InterCompChatActivity.this.cusChatInfo
											.setFields(fields);
									InterCompChatActivity.this.cusChatInfo
											.setActions(actions);
								}
								refView();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {
						// On a failed call the input and bottom views are hidden and a long toast
						// is shown.
						handRel.setVisibility(View.GONE);
						hideBottomView();
						ToastUtil.showToast(InterCompChatActivity.this,
								Toast.LENGTH_LONG, "获取信息失败");
					}
				});
	}

	@Override
	protected String getCompId(Context applicationContext, String msgOwn) {
		// Returns the domain of a new CompChatService; msgOwn is not used.
		return new CompChatService(applicationContext).getDomain();
	}

	@Override
	protected int getMsgType() {
		// Type 1 is also the only message type the receive handlers below accept.
		return 1;
	}

	@Override
	protected String getRecentTypeId() {
		return "COMP_CHAT_CONNECT_TOP_EXP";
	}

	@Override
	protected void setSpecialAttribute(Message msg) {

	}

	@Override
	protected View getListHeaderView(Context applicationContext) {
		// The outer header is inflated with the application context. The detail container uses the
		// activity inflater and is kept in topDetialView for later refreshes.
		View view = LayoutInflater.from(applicationContext).inflate(
				R.layout.bpm_chat_head, null);
		LinearLayout rootView = (LinearLayout) view
				.findViewById(R.id.linear_head);
		topDetialView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.bpm_chat_headview, null);
		rootView.addView(topDetialView);
		return view;
	}

	@Override
	protected List<MessageProperties> queryMessages(int start, int limit) {
		// Business type 10 messages are left out of the list, since they drive the header instead.
		// On a PersistException the error is logged and null is returned.
		List<MessageProperties> l = null;
		try {
			l = (List<MessageProperties>) application
					.getEntityManager()
					.query(MessageProperties.class,
							"OWN_ID=? AND OWN_CMP_ID=? AND BUSI_TYPE <> ?",
							new Object[] { msgOwn, compId, Integer.valueOf(10)},
							orderMsg(), start, limit);
			return l;
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
		return l;
	}

	@Override
	protected int getCount() {
		try {
			return application.getEntityManager().count(
					MessageProperties.class,
					"OWN_ID=? AND OWN_CMP_ID=? AND BUSI_TYPE <> ?",
					new Object[] { msgOwn, compId, 10});
		} catch (PersistException e) {
			// Returns -1 when counting fails.
			return -1;
		}
	}

	@Override
	protected String orderMsg() {
		return ORDER_BY_TIME;
	}

	@Override
	public void onReceiveMessage(Message message) {
		// Only type-1 messages sent by this conversation's owner and component are handled; any
		// other message is ignored and not passed to the base class.
		if (message != null 
				&& message.getFrom().getId().equals(msgOwn)
				&& message.getFrom().getComponentId().equals(compId)
				&& message.getMessageType() == 1) {
			// A type-10 message replaces firstMsg and rebuilds the header and info from its own
			// attributes, and it is not added to the chat list.
			if (message.getBusinessType() == 10) {
				firstMsg = message;
				init();
				getEnter(false, message.getId().toString());
			} else if(message.getBusinessType() == 1){
				// A type-1 message is shown normally and then, if a header exists, the info is
				// rebuilt from that message's attributes 201 and 208.
				super.onReceiveMessage(message);
				if (firstMsg != null)
					getEnter(false, message.getId().toString());
			}else{
				super.onReceiveMessage(message);
			}
		}
	}

	@Override
	public void onReceiveSynchronizeMessage(Message message) {
		// Does the same as onReceiveMessage, but matches the recipient (getTo) instead of the
		// sender.
		if(message != null 
				&& message.getTo().getId().equals(msgOwn) 
				&& message.getTo().getComponentId().equals(compId)
				&& message.getMessageType() == 1){
			if(message.getBusinessType() == 10){
				firstMsg = message;
				init();
				getEnter(false, message.getId().toString());
			}else if(message.getBusinessType() == 1){
				super.onReceiveSynchronizeMessage(message);
				if (firstMsg != null)
					getEnter(false, message.getId().toString());
			}else{
				super.onReceiveSynchronizeMessage(message);
			}
		}
	}

}
