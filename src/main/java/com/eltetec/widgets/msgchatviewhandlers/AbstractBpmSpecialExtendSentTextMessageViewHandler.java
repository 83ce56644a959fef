/*
 * Builds and fills one right-side chat row for a sent special BPM message. It also holds the
 * shared logic that turns a protocol message and its stored properties into title, description and
 * next-step text. getHandleDescription picks the next-step line by business type. Type 5 uses a
 * notified-users list that getBpmCommentAddUsers builds from a JSON array in attribute 205, and
 * every other type uses attribute 210. The received-side special handler calls the same static
 * method.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.bpmchat.BpmApproval;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

import org.json.JSONArray;

/**
 * 用于绑定发送的BPM消息
 *
 */
public abstract class AbstractBpmSpecialExtendSentTextMessageViewHandler
		extends AbstractMessageViewHandler {
	private TextView titleText, nextText, descriptionText;
	private View convertView;
	private TextView time;

	public AbstractBpmSpecialExtendSentTextMessageViewHandler(
			ChatMessageAdapter adapter) {
		this.adapter = adapter;
		convertView = adapter.getActivity().getLayoutInflater()
				.inflate(R.layout.chat_item_bpm_special_right, null);
		dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
		titleText = (TextView) convertView.findViewById(R.id.title);
		nextText = (TextView) convertView.findViewById(R.id.value);
		descriptionText = (TextView) convertView
				.findViewById(R.id.description);
		time = (TextView) convertView.findViewById(R.id.time);
	}

	/**
	 * Nothing changes unless both messages are given and the id is non-empty. A thrown exception
	 * is printed and stops the remaining updates; for example, a null business type throws before
	 * next is set.
	 */
	public static void getHandleDescription(Message m, MessageProperties message,
			TextView title, TextView descriptionText, TextView next) {
		if (message != null && m != null
				&& !TextUtils.isEmpty(message.getId()))
			try {
				String handle_name = m
						.getStringAttribute(209);
				if (TextUtils.isEmpty(handle_name))
					handle_name = "";
				title.setText(handle_name);
				// A body of "ok" is shown as ": ok", and an empty or null body clears the field.
				descriptionText.setText(TextUtils.isEmpty(message.getMsgBody()) ? ""
						: (": " + message.getMsgBody()));
				String next_description = "";
				// 业务类型5时显示知会人员，否则显示下一步描述
				if (message.getMsgBusinessType().intValue() != 5)
					next_description = m
							.getStringAttribute(210);
				else
					next_description = getBpmCommentAddUsers(m, message);
				if (TextUtils.isEmpty(next_description))
					next_description = "";

				// When attribute 210 is absent only the spaces are shown.
				next.setText(next_description + "    ");
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Builds a line such as "知会给: A, B" from each JSON object that CandidateUsers can parse, skips
	 * entries that parse to null, and ends the line with a fixed padding suffix. A JSON parse
	 * error returns an empty string rather than partial text, because s is assigned only after the
	 * loop finishes.
	 */
	private static String getBpmCommentAddUsers(Message m,
			MessageProperties message) {
		String s = "";
		try {
			StringBuffer buffer = new StringBuffer();
			if (m != null) {
				String candidate_users = m
						.getStringAttribute(205);
				// When attribute 205 is missing or empty, only the padding suffix is returned, so
				// the type 5 next-step text is not null.
				if (!TextUtils.isEmpty(candidate_users)) {
					JSONArray array = new JSONArray(candidate_users);
					buffer.append("知会给: ");
					for (int i = 0; i < array.length(); i++) {
						BpmApproval.CandidateUsers cd = BpmApproval.CandidateUsers
								.getCandidateUsers(array.getJSONObject(i));
						if (cd != null) {
							buffer.append(cd.getName());
							if (i != array.length() - 1)
								buffer.append(", ");
						}
					}
				}
			}
			buffer.append("　　　");
			s = buffer.toString();
		} catch (Exception e) {

		}
		return s;
	}

	@Override
	public void bindMessage(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		super.bindMessage(message, position, adapter);
		getHandleDescription(adapter.getMessage(position), message, titleText,
				descriptionText, nextText);
		time.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
	}

	@Override
	public View getView() {
		return convertView;
	}

}
