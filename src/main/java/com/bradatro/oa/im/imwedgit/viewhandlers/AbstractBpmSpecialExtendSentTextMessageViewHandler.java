/*
 * Shows a sent workflow-approval message with title, description and next-step texts in
 * chat_item_bpm_special_right. The static getHandleDescription, also used by the received-side
 * handler, reads the stored protocol Message for the id. Attribute 209 becomes the title and the
 * message body the description. The next-step text comes from attribute 210, or, when the business
 * type is 5, from the user list built by getBpmCommentAddUsers.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.MessageBlob;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.model.BpmApproval;
import com.bradatro.oa.util.DateUtil;
import com.syrenia.im.protocol.packet.Message;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 需要扩展在线聊天的工作流审批系统，可以继承此窗口处理器用于自定义展示
 */
public abstract class AbstractBpmSpecialExtendSentTextMessageViewHandler extends AbstractMessageViewHandler {

    private View convertView;
    private TextView titleText, nextText, descriptionText, time;

    public AbstractBpmSpecialExtendSentTextMessageViewHandler(ChatMessageAdapter adapter) {
        super();
        this.adapter = adapter;
        convertView = adapter.getActivity().getLayoutInflater()
                .inflate(R.layout.chat_item_bpm_special_right, null);
        dateTimeView = (TextView) convertView
                .findViewById(R.id.chat_datetime);
        titleText = (TextView) convertView.findViewById(R.id.title);
        nextText = (TextView) convertView.findViewById(R.id.value);
        descriptionText = (TextView) convertView.findViewById(R.id.description);
        time = (TextView) convertView.findViewById(R.id.time);
    }

    /**
     * The null or empty id check is outside the try; on that return, and when no blob is stored,
     * the views keep their earlier text.
     */
    public static void getHandleDescription(Context context, ImMessage message, TextView titleText, TextView descText, TextView nextText) {
        if (message == null || TextUtils.isEmpty(message.getMsgId())) {
            return;
        }
        try {
            Message m = MessageBlob.getMessageBlob(context, message.getMsgId()).getMsgBlob();
            if (m == null) {
                return;
            }
            // 209: handler name, 210: next step
            String handleName = m.getStringAttribute(209);
            if (TextUtils.isEmpty(handleName)) {
                handleName = "";
            }
            titleText.setText(handleName);
            String msgBody = message.getMsgBody();
            // A body is shown after a colon prefix, so body "OK" gives ": OK"; an empty body
            // clears the view.
            descText.setText(TextUtils.isEmpty(msgBody) ? "" : ": "+msgBody);

            String nextStep;
            // Unlike the plain sent handler, the four spaces are appended in every case, and
            // business type 5 takes its text from the added-user list.
            if (message.getMsgBusinessType() != 5) {
                nextStep = m.getStringAttribute(210);
                if (TextUtils.isEmpty(nextStep)) {
                    nextStep = "";
                }
            } else {
                // This reloads the blob by id, a second read of the same stored message.
                nextStep = getBpmCommentAddUsers(context, message);
            }
            // When attribute 210 is absent only the spaces are shown.
            nextText.setText(nextStep + "    ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fixed prefix, then each decodable user's name, then three full-width spaces.
     * Example: users A and B give the prefix, "A, B", then the spaces. An empty attribute gives
     * only the spaces with no prefix, and any exception, such as malformed JSON, discards the
     * partial text and returns an empty string.
     */
    private static String getBpmCommentAddUsers(Context context, ImMessage message) {
        try {
            StringBuffer sb = new StringBuffer();
            Message m = MessageBlob.getMessageBlob(context, message.getMsgId()).getMsgBlob();
            if (m != null) {
                // 205: JSON array of users added to the comment
                String addUsersStr = m.getStringAttribute(205);
                if (!TextUtils.isEmpty(addUsersStr)) {
                    JSONArray jsonArray = new JSONArray(addUsersStr);
                    sb.append("知会给: ");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject addUser = jsonArray.getJSONObject(i);
                        // Entries for which getCandidateUsers returns null add no name.
                        BpmApproval.CandidateUsers cd = BpmApproval.CandidateUsers.getCandidateUsers(addUser);
                        if (cd != null) {
                            sb.append(cd.getName());
                            // The separator is left out after the last array index.
                            if (i != jsonArray.length() - 1) {
                                sb.append(", ");
                            }
                        }
                    }
                }
            }
            sb.append("　　　");
            return sb.toString();
        } catch (Exception e) {

        }
        return "";
    }

    @Override
    public void bindMessage(final ImMessage message, int position, ChatMessageAdapter adapter) {
        super.bindMessage(message, position, adapter);
        getHandleDescription(adapter.getActivity(), message, titleText, descriptionText, nextText);
        time.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
    }

    @Override
    public View getView() {
        return convertView;
    }
}
