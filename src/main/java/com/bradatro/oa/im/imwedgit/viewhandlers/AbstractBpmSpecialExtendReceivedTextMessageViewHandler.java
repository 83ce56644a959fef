/*
 * Shows a received workflow-approval message that also carries a description, using
 * chat_item_bpm_special_left, which is inflated once in the constructor and refilled by
 * bindMessage. Subclasses give the sender name and avatar through the abstract hooks. Title,
 * description and next-step text are filled by the static helper of
 * AbstractBpmSpecialExtendSentTextMessageViewHandler, so a business type of 5 shows the added-user
 * list here as well.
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
public abstract class AbstractBpmSpecialExtendReceivedTextMessageViewHandler extends AbstractMessageViewHandler {

    private View convertView;
    private ImageView senderIcon;
    private TextView title, next, descriptionText, time;
    private TextView senderName;

    public AbstractBpmSpecialExtendReceivedTextMessageViewHandler(ChatMessageAdapter adapter) {
        super();
        this.adapter = adapter;
        convertView = adapter.getActivity().getLayoutInflater()
                .inflate(R.layout.chat_item_bpm_special_left, null);
        dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
        senderIcon = (ImageView) convertView.findViewById(R.id.chat_item_txt_left_icon);
        senderName = (TextView) convertView.findViewById(R.id.chat_item_txt_left_name);
        descriptionText = (TextView) convertView.findViewById(R.id.description);
        title = (TextView) convertView.findViewById(R.id.title);
        next = (TextView) convertView.findViewById(R.id.value);
        time = (TextView) convertView.findViewById(R.id.time);
    }

    /**
     * A null name is displayed as an empty string.
     */
    protected abstract String getSenderName(final ImMessage message, final int position, final ChatMessageAdapter adapter);

    /**
     * Called after the click listener is attached; it writes the avatar into the passed view.
     */
    protected abstract void getSenderIcon(final ImMessage message, final int position, final ChatMessageAdapter adapter, ImageView senderIcon);

    @Override
    public void bindMessage(final ImMessage message, int position, ChatMessageAdapter adapter) {
        super.bindMessage(message, position, adapter);
        senderIcon.setVisibility(View.VISIBLE);
        senderIcon.setTag(message);
        senderName.setVisibility(View.VISIBLE);
        senderName.setTextColor(Color.BLACK);
        String senderText = getSenderName(message, position, adapter);
        this.senderName.setText(senderText != null ? senderText : "");
        senderIcon.setOnClickListener(new IconClickImp());
        getSenderIcon(message, position, adapter, senderIcon);
        // Arguments go in the helper's order of title, description, then next; swapping them puts
        // texts into the wrong views.
        AbstractBpmSpecialExtendSentTextMessageViewHandler.getHandleDescription(adapter.getActivity(), message, title, descriptionText, next);
        time.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
    }

    @Override
    public View getView() {
        return convertView;
    }
}
