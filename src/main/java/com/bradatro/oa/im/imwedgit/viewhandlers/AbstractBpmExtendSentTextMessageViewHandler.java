/*
 * Shows a sent workflow-approval message in chat_item_txt_bpm_right, which is inflated once per
 * handler and refilled by bindMessage. Its static getHandleDescription is shared with the
 * received-side handler. It loads the stored protocol Message for the message id and writes two of
 * its string attributes into whichever views it is given.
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
import com.bradatro.oa.util.DateUtil;
import com.syrenia.im.protocol.packet.Message;

/**
 * 需要扩展在线聊天的工作流审批系统，可以继承此窗口处理器用于自定义展示
 */
public abstract class AbstractBpmExtendSentTextMessageViewHandler extends AbstractMessageViewHandler {

    private View convertView;
    private TextView titleText, nextText, time;

    public AbstractBpmExtendSentTextMessageViewHandler(ChatMessageAdapter adapter) {
        super();
        this.adapter = adapter;
        convertView = adapter.getActivity().getLayoutInflater()
                .inflate(R.layout.chat_item_txt_bpm_right, null);
        dateTimeView = (TextView) convertView
                .findViewById(R.id.chat_datetime);
        titleText = (TextView) convertView.findViewById(R.id.title);
        nextText = (TextView) convertView.findViewById(R.id.value);
        time = (TextView) convertView.findViewById(R.id.time);
    }

    /**
     * A null message, an empty id or a missing blob returns early and leaves both views with their
     * earlier text. Any exception is printed and swallowed, so binding never fails here.
     */
    public static void getHandleDescription(Context context, ImMessage message, TextView titleText, TextView nextText) {
        try {
            if (message == null || TextUtils.isEmpty(message.getMsgId())) {
                return;
            }
            Message m = MessageBlob.getMessageBlob(context, message.getMsgId()).getMsgBlob();
            if (m == null) {
                return;
            }
            // 209: handler name, 210: next step
            String handleName = m.getStringAttribute(209);
            String nextStep = m.getStringAttribute(210);
            if (TextUtils.isEmpty(handleName)) {
                handleName = "";
            }
            titleText.setText(handleName);
            // A non-empty next step gets four trailing spaces, while an empty one shows nothing.
            // Example: "Review" becomes "Review    ".
            if (TextUtils.isEmpty(nextStep)) {
                nextStep = "";
            } else {
                nextStep = nextStep + "    ";
            }
            nextText.setText(nextStep);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindMessage(final ImMessage message, int position, ChatMessageAdapter adapter) {
        super.bindMessage(message, position, adapter);
        // The time is set after the helper, which never throws.
        getHandleDescription(activity, message, titleText, nextText);
        time.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
    }

    @Override
    public View getView() {
        return convertView;
    }
}
