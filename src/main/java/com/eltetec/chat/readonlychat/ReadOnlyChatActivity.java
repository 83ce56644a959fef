/*
 * Read-only view of a custom chat, keyed by msgOwn and the INTER_COMP_ID extra. After the base
 * setup, history is fetched in pages of limit messages from offset start and appended to the
 * adapter, and byte attribute 3 of each reply sets hasMessage. While no header message has been
 * found, the first message of each page is checked; one with business type 10 becomes firstMsg
 * instead of a row. Its attributes fill the title bar and the detail menu, and they drive an
 * interconnect request whose reply fills the header panel. A touch listener fetches the next page
 * when a touch is released with the last row visible and more messages remaining.
 */
package com.eltetec.chat.readonlychat;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.interchat.CusChatDisplayField;
import com.eltetec.chat.interchat.CusChatInfo;
import com.eltetec.chat.interchat.InterconnectService;
import com.eltetec.res.R;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.MessageList;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.msgchatviewhandlers.InterDoFunctionSentMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.MessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigFileValidMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigReadOnlyImageVaildMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigReadyOnlyImageDownloadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.ReadOnlyChatFileReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.ReadOnlyChatImageReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.ReadOnlyChatReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.ReadOnlyChatTextReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.ReadOnlyChatVoiceReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.ReadOnlyDoFunctionReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.ReadOnlySentVoiceMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.ReadyOnlyOutogoingFileDownloadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.SentLocationMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.SentTextMessageViewTemplate;
import com.eltetec.widgets.webapp.WebAppActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadOnlyChatActivity extends ReadOnlyChatAbstractActivity {
	private TextView mTextViewTitle;
	private TextView menu;
	private LinearLayout topDetailView;

	/**
	 * Null until the interconnect reply reports success; refView shows a failure toast while it is
	 * null.
	 */
	private CusChatInfo cusChatInfo;
	/**
	 * The header message of a custom chat; it is never added to the adapter, and attributes 200,
	 * 204, 205, 206 and 207 are read from it.
	 */
	private Message firstMsg=null;

	/**
	 * Taken from byte attribute 205 of firstMsg and passed to the web app opened by the detail
	 * menu.
	 */
	private boolean interEnt = false;

	/**
	 * Starts true so the first released touch at the end of the list can request another page.
	 */
	private boolean hasMessage = true;

	/**
	 * Offset of the next page request; recalculated after each reply that has a properties list.
	 */
	private int start = 0;
	private int limit = 10;

	@Override
	protected MessageViewTemplate[] getMessageViewTemplates() {
		MessageViewTemplate sentTextMsgViewTemplate = new SentTextMessageViewTemplate();
		MessageViewTemplate receivedTextMsgViewTemplate = new ReadOnlyChatTextReceivedMessageViewTemplate();

		MessageViewTemplate doIntfunctionMsgViewTemplate = new InterDoFunctionSentMessageViewTemplate();
		MessageViewTemplate doReceivedfunctionMsgViewTemplate = new ReadOnlyDoFunctionReceivedMessageViewTemplate();

		MessageViewTemplate outogoigFileMsgViewTemplate = new OutogoigFileValidMessageViewTemplate();
		MessageViewTemplate outogoigDownloadFileMsgViewTemplate = new ReadyOnlyOutogoingFileDownloadingMessageViewTemplate();
		MessageViewTemplate outogoigReceivedFileMsgViewTemplate = new ReadOnlyChatFileReceivedMessageViewTemplate();

		MessageViewTemplate outogoigDownloadImgMsgViewTemplate = new OutogoigReadyOnlyImageDownloadingMessageViewTemplate();
		MessageViewTemplate outogoigImageMsgViewTemplate = new OutogoigReadOnlyImageVaildMessageViewTemplate();
		MessageViewTemplate outogoigReceivedImageMsgViewTemplate = new ReadOnlyChatImageReceivedMessageViewTemplate();

		MessageViewTemplate sentVoiceViewTemplate = new ReadOnlySentVoiceMessageViewTemplate();
		MessageViewTemplate receivedVoiceViewTemplate = new ReadOnlyChatVoiceReceivedMessageViewTemplate();

		MessageViewTemplate outogoigLocationViewTemplate = new SentLocationMessageViewTemplate();
		MessageViewTemplate receivedReadOnlyChatMsgViewTemplate = new ReadOnlyChatReceivedMessageViewTemplate();

		MessageViewTemplate messageViewTemplates[] = {sentTextMsgViewTemplate,
				receivedTextMsgViewTemplate,doIntfunctionMsgViewTemplate,
				doReceivedfunctionMsgViewTemplate,
				outogoigFileMsgViewTemplate,outogoigDownloadFileMsgViewTemplate,
				outogoigReceivedFileMsgViewTemplate,
				outogoigDownloadImgMsgViewTemplate, outogoigImageMsgViewTemplate,
				outogoigReceivedImageMsgViewTemplate,
				sentVoiceViewTemplate, receivedVoiceViewTemplate,
				outogoigLocationViewTemplate,
				receivedReadOnlyChatMsgViewTemplate };

		return messageViewTemplates;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the base class finishes without building the views when the owner is missing
		if (mChatMsgListView == null) {
			return;
		}
		// Skipped when the base class finished early, because no list or adapter exists then.
		loadMore();

		// Replaces the touch listener set in the base initView, since a view holds only one
		// OnTouchListener.
		mChatMsgListView.setOnTouchListener(new TouchListenerImpl());
	}
	
	/**
	 * Requests one message by id and only reports problems: a toast when byte attribute 1 of the
	 * reply is not 1, and a log entry on transport failure.
	 */
	private void load(String msgId, String compId) {
        Invoke invoke = new Invoke(this,null);
        invoke.getReadOnlyCommandCall(compId,msgId).commandInvoke(new SuccessCallback<Command>() {
            @Override
            public void onResult(Command ret) {
                try {
                    if (ret!=null){
                        if (ret.getByteAttribute(1) != 1) {
                            ToastUtil.showToast(ReadOnlyChatActivity.this, 1,"获取消息失败");
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        },new FailureCallback(){
            @Override
            public void onFailure(Throwable e) {
                Logger.e(e.getMessage(), e);
            }
        } );

	}

	private void loadMore() {
		// The text passed here is shown while the page request runs.
		Invoke invoke = new Invoke(this,"正在读取消息...");
		invoke.getReadOnlyCommandCall(compId, msgOwn).commandMsgInvoke(start, limit,new SuccessCallback<Command>() {
			@Override
			public void onResult(Command ret) {
				try {
					if (ret!=null){

								// The server flags with 1 that more messages exist after this
								// page.
								if (ret.getByteAttribute(3) == 1) {
									hasMessage = true;

								} else {
									hasMessage = false;
								}

								MessageList msgList = new MessageList().fromByte(application, ret, msgOwn, compId);
								if (msgList.getMessagePropertiesList() != null) {

									// Only the first message of a page can be the header, and only
									// until one has been found.
									if(firstMsg==null&&msgList.getMessageList().size()>0){
										Message m = msgList.getMessageList().get(0);
										// the first message of a custom chat carries the header data
										if(m.getBusinessType()==10){
											// firstMsg must be set before init and invokeCtTask,
											// since both read its attributes.
											firstMsg = m;
											init();
											invokeCtTask();
											// Removed from both lists at the same index so
											// messages and their properties stay paired for
											// insertMessages.
											msgList.getMessageList().remove(0);
											msgList.getMessagePropertiesList().remove(0);
										}

										// New pages go after the rows already shown.
										messageAdapter.insertMessages(messageAdapter.getCount(), msgList.getMessagePropertiesList(),
												msgList.getMessageList());

									}else{
										messageAdapter.insertMessages(messageAdapter.getCount(), msgList.getMessagePropertiesList(),
												msgList.getMessageList());
									}

									// Next offset is the row count, plus one when the header
									// message was taken out of the list.
									start = messageAdapter.getCount() + (firstMsg != null ? 1 : 0);
								}

					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		},new FailureCallback(){
			@Override
			public void onFailure(Throwable e) {
				Logger.e(e.getMessage(), e);
			}
		} );

	}

	/**
	 * Precondition: firstMsg is non-null; it is called only through init after the header message
	 * was found.
	 */
	private void initTopView(){
		mTextViewTitle = (TextView) findViewById(R.id.chat_titlebar_TitleName);
		mTextViewTitle.setVisibility(View.VISIBLE);
		menu = (TextView)findViewById(R.id.syrenia_topview_btnOk);

        // Attribute 204 holds the JSON that decides whether the detail menu appears.
        showMenu(firstMsg.getStringAttribute(204));
	}

	private void init(){
		if(firstMsg!=null){
			// Only a byte value of exactly 1 enables the flag.
			interEnt = firstMsg.getByteAttribute(205) ==1 ? true:false;
		}

		initTopView();
	}

	/**
	 * Called only from a successful interconnect reply, so the null branch is reached only if that
	 * reply left cusChatInfo unset.
	 */
	private void refView(){
		if(cusChatInfo==null){
			ToastUtil.showToast(ReadOnlyChatActivity.this, 1,"获取流程信息失败");
			return ;
		}
		setTopDetailView();

	}

	/**
	 * Rebuilds the header panel from scratch: old rows are removed, then one label and value row
	 * is added per non-null display field, followed by a 2-pixel divider. For example, two fields
	 * give three children: two rows and the line. topDetailView was created in getListHeaderView
	 * during the base onCreate.
	 */
	private void setTopDetailView(){
		try {

			if(topDetailView!=null){
				topDetailView.removeAllViews();
			}
			if(cusChatInfo!=null){
				String title = firstMsg.getStringAttribute(200);

				// A null title attribute 200 shows as an empty title.
				mTextViewTitle.setText(TextUtils.isEmpty(title) ? "" : title);


				if(cusChatInfo.getDisplayFields()!=null){
					for(CusChatDisplayField filed:cusChatInfo.getDisplayFields()){
						if(filed!=null){
							View v = getLayoutInflater().inflate(R.layout.bpm_chat_item_headview, null);
							((TextView)v.findViewById(R.id.label)).setText(filed.getName()+":");
							((TextView)v.findViewById(R.id.value)).setText(filed.getValue());
							((ImageView)v.findViewById(R.id.icon)).setVisibility(View.GONE);
							topDetailView.addView(v);
						}
					}
					// The divider is added only when the field list exists, even if every field in
					// it was null.
					View line = new View(this);
					LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT
						);
					layout.height = 2;
					line.setLayoutParams(layout);
					line.setBackgroundResource(R.drawable.nr_line);
					topDetailView.addView(line);


				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the menu button only when the JSON has an instanceId key; a null argument or a JSON
	 * without the key hides it. Invalid JSON is caught and leaves the button's visibility as it
	 * was. Missing appId, url or launchOptions keys throw inside the click handler, where the
	 * exception is caught and no web app opens.
	 */
	private void showMenu(String auxiliaryParams) {
		try {
			if (auxiliaryParams != null) {
				JSONObject o = new JSONObject(auxiliaryParams);
				if (o.has("instanceId")) {
					menu.setVisibility(View.VISIBLE);
					menu.setText("详情");
					final JSONObject o1 = new JSONObject(auxiliaryParams);
					menu.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
                                WebAppActivity.startWebapp(ReadOnlyChatActivity.this, o1.getString("instanceId"),o1.getString("appId"), o1.getString("url"), o1.getString("launchOptions"), interEnt, firstMsg.getStringAttribute(206), firstMsg.getStringAttribute(207));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					menu.setVisibility(View.GONE);
				}
			} else {
				menu.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void invokeCtTask() {
		// The request body carries the chat owner as id and the user's own IM number as userId.
		InterconnectService.getInstance(this).call(false,
						firstMsg.getStringAttribute(207),
						firstMsg.getStringAttribute(206),
						getResources().getString(R.string.loading),
						CmdUrl.getCustomChatInfo,
						JsonUtil.toJsonObject("id", msgOwn, "userId", application.getContactService().getMyImNumber()),

						new SuccessCallback<JSONObject>() {
							@Override
							public void onResult(JSONObject ret) {
								try {
									// A reply with success false changes nothing on screen; a
									// missing success key throws and is caught below.
									if(ret.getBoolean("success")) {
										cusChatInfo = new CusChatInfo(true);
										// Without a messages object, cusChatInfo has no fields,
										// and the header gets only the title.
										if(ret.has("messages")){
											JSONArray a = ret.getJSONObject("messages").getJSONArray("actions");
											JSONArray f = ret.getJSONObject("messages").getJSONArray("displayFields");

											cusChatInfo.setFields(f);
											cusChatInfo.setActions(a);

										}
										refView();

									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						},

						new FailureCallback() {
							@Override
							public void onFailure(Throwable e) {
								ToastUtil.showToast(ReadOnlyChatActivity.this, 1,"获取信息失败");
							}
						});



	}

	/**
	 * Position checks assume one header row. For example, with the header and 10 messages the
	 * positions run from 0 to 10, so a last visible position of 10 equals the list size and means
	 * the bottom is reached.
	 */
	private class TouchListenerImpl implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					// Dragging at the bottom with no more messages shows a toast on each move
					// event.
					if(mChatMsgListView.getLastVisiblePosition() == messageAdapter.getMessageList().size() && !hasMessage) {
						ToastUtil.showToast(ReadOnlyChatActivity.this,0, "没有更多的消息了");
					}
					break;
				case MotionEvent.ACTION_UP:
					// Releasing at the bottom fetches the next page while the server still reports
					// more.
					if (mChatMsgListView.getLastVisiblePosition() == messageAdapter.getMessageList().size() && hasMessage) {
						loadMore();
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
			}
			// Returning false leaves normal scrolling to the list.
			return false;
		}
	}

	@Override
	protected String getCompId(Context applicationContext, String msgOwn) {
		// Both arguments are ignored; the company id comes only from the intent.
		return getIntent().getStringExtra("INTER_COMP_ID");
	}

	@Override
	protected int getMsgType() {
		// Message type passed to the recent-chat service as part of ActivityChatUser.
		return 1;
	}

	@Override
	protected View getListHeaderView(Context applicationContext) {
		// The panel is stored in topDetailView so setTopDetailView can fill it once the
		// interconnect reply arrives.
		View listHeaderView = (LayoutInflater.from(applicationContext).inflate(R.layout.bpm_chat_head, null));
		LinearLayout rootView = (LinearLayout)listHeaderView.findViewById(R.id.linear_head);
		topDetailView = (LinearLayout)getLayoutInflater().inflate(R.layout.bpm_chat_headview, null);
		rootView.addView(topDetailView);
		return listHeaderView;
	}

	@Override
	public void onRefresh() {
	}

}
