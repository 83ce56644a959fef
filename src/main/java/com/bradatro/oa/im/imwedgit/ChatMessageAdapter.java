/*
 * Supplies chat message rows to a MsgListview. Each row's view is built by a template chosen from
 * a MessageViewTemplateList and bound through a MessageViewHandler stored as the view's tag, so
 * recycled views are rebound instead of rebuilt. The adapter owns the message list, which callers
 * replace, append to or insert into, each time followed by notifyDataSetChanged. It also keeps a
 * floating date label in step with the first visible row, gated by a key-event value set through
 * setEvent. It holds one VoicePlayer for the rows and can gather consecutive received voice
 * message ids for continuous playback, while release destroys the player and the handlers of the
 * list's attached children.
 */
package com.bradatro.oa.im.imwedgit;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.FileTransferService;
import com.bradatro.oa.im.imconnectionservice.MessageService;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.PendTransferFile;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.util.LogUtil;
import com.syrenia.im.protocol.packet.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ChatMessageAdapter extends BaseAdapter {
	private MessageViewTemplateList viewTemplateList;
	private List<ImMessage> messages;
	private Activity activity;

	public VoicePlayer getVoicePlayer() {
		return voicePlayer;
	}

	private VoicePlayer voicePlayer;
	private MsgListview listView;
	/**
	 * Starts at -1, which matches neither branch in onChange, so the floating date label is left
	 * untouched until setEvent is called with 0 or 1.
	 */
	private int keyEvent = -1;
	private TextView floatageTime;

	/**
	 * Installed on the list view in the constructor and called with the index of the first visible
	 * row as the list scrolls.
	 */
	class FloatageTimeChange implements MsgListview.FloatageTimeChange {
		@Override
		public void onChange(int firstVisibleItem) {
			try {
				// An index past the end is ignored without touching the label, e.g.
				// firstVisibleItem 5 with 5 messages.
				if (floatageTime == null
						|| messages.size() - 1 < firstVisibleItem)
					return;
				ImMessage msg = messages.get(firstVisibleItem);
				if (msg == null||msg.getMsgTime() == null) {
					floatageTime.setVisibility(View.GONE);
					return;
				}
				if (keyEvent == 1) {
					floatageTime.setText("");
					floatageTime.setVisibility(View.GONE);
				} else {
					if (keyEvent == 0) {
						String lastTxt = floatageTime.getText().toString();
						// The label is a year-month-day date plus the weekday, and it is rewritten
						// only when that text differs, so scrolling within one day leaves it as it
						// is.
						String today = DateUtil.dateToString(msg.getMsgTime(),
								"yyyy年M月d日") + " " + DateUtil.getWeekOfDate(msg.getMsgTime());
						if (TextUtils.isEmpty(lastTxt) || !lastTxt.equals(today)) {
							floatageTime.setVisibility(View.VISIBLE);
							floatageTime.setText(today);
						}
					}
				}
			} catch (Exception e) {
				LogUtil.print(e);
			}
		}
	}

	public ChatMessageAdapter(Activity activity, MsgListview listView,
			MessageViewTemplate[] messageViewTemplates) {
		this.listView = listView;
		floatageTime = (TextView) activity
				.findViewById(R.id.flotage_datetime);
		this.listView.setFloatageTimeChange(new FloatageTimeChange());
		this.activity = activity;
		messages = new ArrayList<ImMessage>();
		viewTemplateList = new MessageViewTemplateList(messageViewTemplates);
		voicePlayer = new VoicePlayer(activity);

	}

	public void init() {

	}

	/**
	 * An event of 1 clears and hides the label at once; the finally block stores the event even if
	 * the label update throws.
	 */
	public void setEvent(int event) {
		try {
			if (event == 1) {
				floatageTime.setText("");
				floatageTime.setVisibility(View.GONE);

			}
		} finally {
			keyEvent = event;
		}
	}

	@Override
	public int getViewTypeCount() {
		return viewTemplateList.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		ImMessage message = messages.get(position);
		// The template list decides the type; getView relies on it so that a recycled view always
		// comes from a template of the same type.
		return viewTemplateList.getItemViewType(message, position, this);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so a row's id changes whenever messages are inserted before it.
		return position;
	}

	public void setMessages(List<ImMessage> messages) {
		// The caller's list is kept by reference, not copied, so later append and insert calls
		// change that same list.
		this.messages = messages;
		this.notifyDataSetChanged();
	}

	public void appendMessages(List<ImMessage> messages) {
		this.messages.addAll(messages);
		this.notifyDataSetChanged();
	}

	public void insertMessages(int index, List<ImMessage> messages) {
		// The index must lie in 0..size, or addAll throws IndexOutOfBoundsException.
		this.messages.addAll(index, messages);
		this.notifyDataSetChanged();
	}

	public void appendMessage(ImMessage message) {
		this.messages.add(message);
		this.notifyDataSetChanged();
	}

	public void release() {
		this.voicePlayer.destroy();
		// Only views currently attached to the list are visited; their tags are the handlers set
		// in getView.
		int count = this.listView.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = this.listView.getChildAt(i);
			MessageViewHandler handler = (MessageViewHandler) view.getTag();
			if (handler != null) {
				handler.destroy();
			}
		}
	}

	// 获取从指定位置开始连续收到的语音消息,以便自动连续播放
	public List<String> getIncomingVoiceMessageIds(int start) throws Exception {
		// The start message must be received, have business type 31 and carry "audio/exsyschat" in
		// attribute 257, or an empty list is returned. Its own send status is not checked. Later
		// rows that fail the same tests or lack a success status are skipped, not ended on.
		// Example: start 4, row 5 sent (skipped), row 6 a received voice with success status
		// (added), row 7 with attribute 110 equal to 1 (stop) gives [id4, id6].
		MessageService msgService = MessageService
				.newMessageService(activity.getApplicationContext());
		List<String> ids = new ArrayList<String>();
		ImMessage message = this.messages.get(start);
		if (!message.isMsgReceive()
				|| message.getMsgBusinessType() != 31)
			return ids;
		Message rawMessage = msgService.getRawMessage(message.getMsgId());
		if (!"audio/exsyschat".equals(rawMessage
				.getStringAttribute(257)))
			return ids;
		ids.add(message.getMsgId());
		// 最后一条语音
		if (rawMessage.getIntAttribute(110).intValue() == 1)
			return ids;
		for (int i = start + 1; i < this.messages.size(); i++) {
			message = this.messages.get(i);
			if (!message.isMsgReceive()
					|| message.getMsgBusinessType() != 31)
				continue;
			rawMessage = msgService.getRawMessage(message.getMsgId());
			if (!"audio/exsyschat".equals(rawMessage
					.getStringAttribute(257)))
				continue;
			if (!message.getMsgSendStatus().equals(
					MessageSendStatusEnum.SendSuccess_c2s.toString())
					&& !message.getMsgSendStatus().equals(
							MessageSendStatusEnum.SendSuccess_c2c.toString()))
				continue;
			// Attribute 110 equal to 1 marks a voice already played; that message is not added
			// and the scan stops.
			if (rawMessage.getIntAttribute(110).intValue() == 1)
				break;
			ids.add(message.getMsgId());
		}
		return ids;
	}

	/**
	 * Every message with this id gets the status name, but the loop ends at the first match
	 * already in SendSuccess_c2c, so that status is never replaced. The adapter is not notified
	 * here, so visible rows update only on the next refresh.
	 */
	public void refreshMessageStatus(String packetId,
			MessageSendStatusEnum status) {
		Log.d("syrenia_log", "Client R ----------------- " + packetId);
		for (ImMessage message : this.messages) {
			if (packetId.equals(message.getMsgId())) {
				String st = message.getMsgSendStatus();
				if (st != null
						&& st.equals(MessageSendStatusEnum.SendSuccess_c2c
								.toString()))
					break;
				message.setMsgSendStatus(status.name());
			}
		}

	}

	/**
	 * Maps the transfer session to its pending file record and updates that record's message; with
	 * no record, nothing changes.
	 */
	public void refreshFileTransferMessageStatus(UUID fileTransferSessionId,
			MessageSendStatusEnum status) {
		PendTransferFile pendTransferFile = FileTransferService
				.newFileTransferService(getActivity().getApplicationContext())
				.getPendTransferFile(fileTransferSessionId);
		if (pendTransferFile != null) {
			refreshMessageStatus(pendTransferFile.getMsgId(), status);
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImMessage message = messages.get(position);
		View result;
		// A new view gets a handler from the template picked for this message. A recycled view
		// reuses the handler in its tag and is only rebound.
		if (convertView == null) {
			MessageViewTemplate template = viewTemplateList
					.getItemViewTemplate(message, position, this);
			MessageViewHandler handler = template.newMessageViewHandler(this);
			handler.bindMessage(message, position, this);
			result = handler.getView();
			result.setTag(handler);
		} else {
			MessageViewHandler handler = (MessageViewHandler) convertView
					.getTag();
			handler.rebindMessage(message, position, this);
			result = convertView;
		}
		return result;
	}

	public List<ImMessage> getMessages() {
		return messages;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Only stops playback; unlike release, the player is not destroyed.
	 */
	public void stop() {
		voicePlayer.stopPlay();
	}
}
