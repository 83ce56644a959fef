/*
 * Fills a received text row, inflated from chat_item_txt_left, with an optional sender name and
 * icon, a body string and an 18 dp icon on the left. Subclasses supply each piece through the
 * abstract getters. On every bind, bindMessage calls isShowSender first, then getSenderName and
 * getSenderIcon when it is true, then getMessageBody and getMessageIcon.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public abstract class AbstractExtendReceivedTextMessageViewHandler extends AbstractMessageViewHandler {

    private View convertView;

    private ChatMessageAdapter adapter;

    private TextView senderName;

    private TextView messageBody;

    private TextView messageTime;

    private RelativeLayout clickLayout;

    private ImageView senderIcon;

    /**
     * Loads the sender picture into the given ImageView instead of returning it.
     */
    protected abstract void getSenderIcon(MessageProperties message, int position, ChatMessageAdapter adapter,
                    ImageView icon);

    protected abstract String getMessageBody(MessageProperties message, int position, ChatMessageAdapter adapter);

    protected abstract String getSenderName(MessageProperties message, int position, ChatMessageAdapter adapter);

    /**
     * Must not return null, because bindMessage calls setBounds on the result straight away.
     */
    protected abstract Drawable getMessageIcon(MessageProperties message, int position, ChatMessageAdapter adapter);

    protected abstract boolean isShowSender();

    /**
     * Inflates its own row with no parent and caches the child views once; dateTimeView belongs to
     * the parent class.
     */
    public AbstractExtendReceivedTextMessageViewHandler(ChatMessageAdapter adapter) {
        this.adapter = adapter;
        this.convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_txt_left, null);
        this.dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
        this.senderName = (TextView) convertView.findViewById(R.id.chat_item_txt_left_name);
        this.messageBody = (TextView) convertView.findViewById(R.id.chat_item_txt_left_msgcount);
        this.messageTime = (TextView) convertView.findViewById(R.id.chat_item_txt_left_time);
        this.senderIcon = (ImageView) convertView.findViewById(R.id.chat_item_txt_left_icon);
        this.clickLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_txt_left_clicklayout);
    }

    /**
     * Builds two spaces, the body, three spaces and the HH:mm time; a body of "hi" at 09:30 gives
     * "  hi   09:30".
     */
    public static String getBody(MessageProperties message, int position, ChatMessageAdapter adapter) {
        return "  " + message.getMsgBody() + "   " + DateUtil.dateToString(message.getMsgTime(), "HH:mm");
    }

    @Override
    public void bindMessage(MessageProperties message, int position, ChatMessageAdapter adapter) {
        super.bindMessage(message, position, adapter);

        if (this.isShowSender()) {
            // Sender views are made visible again on each bind, because the else branch hides them
            // for rows that skip the sender.
            this.senderIcon.setVisibility(View.VISIBLE);
            this.senderIcon.setTag(message);
            this.senderIcon.setOnClickListener(new IconClickImp());

            this.senderName.setVisibility(View.VISIBLE);
            String nickname = this.getSenderName(message, position, adapter);
            // A null nickname becomes empty, so text from an earlier bind does not stay on screen.
            this.senderName.setText(nickname == null ? "" : nickname);

            this.getSenderIcon(message, position, adapter, this.senderIcon);

        } else {
            this.senderIcon.setVisibility(View.GONE);
            this.senderName.setVisibility(View.GONE);
        }

        // Colour and the 13 sp size are set on every bind, not only in the constructor.
        this.messageBody.setTextColor(adapter.getActivity().getResources().getColor(R.color.recent_chat_item_msg));
        this.messageBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        this.messageBody.setText(this.getMessageBody(message, position, adapter));

        Drawable drawable = this.getMessageIcon(message, position, adapter);
        // setCompoundDrawables draws with the drawable's existing bounds, so they are set to 18 by
        // 18 dp first; the icon goes on the left side.
        drawable.setBounds(0, 0, PxUtil.dip2px(adapter.getActivity(), 18), PxUtil.dip2px(adapter.getActivity(), 18));
        this.messageBody.setCompoundDrawables(drawable/* 图片 */, null/* 上 */, null, null/* 下 */);
    }

    @Override
    public View getView() {
        return this.convertView;
    }

}
