/*
 * Shows a received workflow-approval message using chat_item_txt_bpm_left, which the constructor
 * inflates once and caches; bindMessage refills those views for each message, and getView returns
 * the same view. Subclasses supply the sender name and avatar through the two abstract hooks. The
 * title and next step come from the static helper in AbstractBpmExtendSentTextMessageViewHandler,
 * so received and sent rows read the same stored attributes.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.util.DateUtil;

/**
 * 需要扩展在线聊天的工作流审批系统，可以继承此窗口处理器用于自定义展示
 */
public abstract  class AbstractBpmExtendReceivedTextMessageViewHandler extends AbstractMessageViewHandler {

    private View convertView;
    private ImageView senderIcon;
    private TextView title, next, time, senderName;

    public AbstractBpmExtendReceivedTextMessageViewHandler(ChatMessageAdapter adapter) {
        super();
        this.adapter = adapter;
        convertView = adapter.getActivity().getLayoutInflater()
                .inflate(R.layout.chat_item_txt_bpm_left, null);
        dateTimeView = (TextView) convertView
                .findViewById(R.id.chat_datetime);
        senderName = (TextView) convertView
                .findViewById(R.id.chat_item_txt_left_name);
        senderIcon = (ImageView) convertView.findViewById(R.id.chat_item_txt_left_icon);
        title = (TextView) convertView.findViewById(R.id.title);
        next = (TextView) convertView.findViewById(R.id.value);
        time = (TextView) convertView.findViewById(R.id.time);
    }

    /**
     * A null result is displayed as an empty name.
     */
    protected abstract String getSenderName(final ImMessage message, final int position, final ChatMessageAdapter adapter);

    /**
     * Writes the avatar into the passed view itself; it runs after visibility, tag and click
     * listener are set.
     */
    protected abstract void getSenderIcon(final ImMessage message, final int position, final ChatMessageAdapter adapter, ImageView senderIcon);

    @Override
    public void bindMessage(final ImMessage message, int position, ChatMessageAdapter adapter) {
        super.bindMessage(message, position, adapter);
        senderIcon.setVisibility(View.VISIBLE);
        senderIcon.setTag(message);
        senderIcon.setOnClickListener(new IconClickImp());
        senderName.setVisibility(View.VISIBLE);
        String senderText = getSenderName(message, position, adapter);
        this.senderName.setText(senderText != null ? senderText : "");
        senderName.setTextColor(Color.BLACK);
        getSenderIcon(message, position, adapter, senderIcon);
        time.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
        // Title and next step come from the stored message blob looked up by id, not from
        // ImMessage fields.
        AbstractBpmExtendSentTextMessageViewHandler.getHandleDescription(adapter.getActivity(), message, title, next);
    }

    @Override
    public View getView() {
        return convertView;
    }
}
