/*
 * Fills a sent text row, inflated from chat_item_txt_right, with a body string and an 18 dp icon
 * on the left. Subclasses supply both through getMessageBody and getMessageIcon, which bindMessage
 * calls in that order on every bind.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public abstract class AbstractExtendSentTextMessageViewHandler extends AbstractMessageViewHandler {

    private View convertView;

    private ChatMessageAdapter adapter;

    private TextView messageBody;

    private TextView messageTime;

    private ImageView messageStatus;

    private FrameLayout clickLayout;
    
    protected abstract String getMessageBody(MessageProperties message, int position, ChatMessageAdapter adapter);

    /**
     * Must not return null, because bindMessage sets bounds on the result at once.
     */
    protected abstract Drawable getMessageIcon(MessageProperties message, int position, ChatMessageAdapter adapter);

    /**
     * Inflates its own row with no parent and caches the child views once; dateTimeView belongs to
     * the parent class.
     */
    public AbstractExtendSentTextMessageViewHandler(ChatMessageAdapter adapter) {
        this.adapter = adapter;
        this.convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_txt_right, null);
        this.dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
        this.messageBody = (TextView) convertView.findViewById(R.id.chat_item_txt_right_msgcount);
        this.messageTime = (TextView) convertView.findViewById(R.id.chat_item_txt_right_time);
        this.messageStatus = (ImageView) convertView.findViewById(R.id.chat_item_txt_right_status);
        this.clickLayout = (FrameLayout) convertView.findViewById(R.id.chat_item_txt_right_rel);
    }

    /**
     * Builds the same layout as the received handler's getBody: two spaces, the body, three spaces
     * and the HH:mm time, for example "  ok   18:02".
     */
    public static String getBody(MessageProperties message, int position, ChatMessageAdapter adapter) {
        return "  "+ message.getMsgBody() + "   " + DateUtil.dateToString(message.getMsgTime(), "HH:mm");
    }

    @Override
    public void bindMessage(MessageProperties message, int position, ChatMessageAdapter adapter) {
        super.bindMessage(message, position, adapter);

        // Colour and the 13 sp size are applied again on each bind, before the text.
        this.messageBody.setTextColor(adapter.getActivity().getResources().getColor(R.color.recent_chat_item_msg));
        this.messageBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        this.messageBody.setText(this.getMessageBody(message, position, adapter));

        Drawable drawable = this.getMessageIcon(message, position, adapter);
        // Bounds must be set before setCompoundDrawables, which draws with the existing bounds;
        // here they are 18 by 18 dp, on the left.
        drawable.setBounds(0, 0, PxUtil.dip2px(adapter.getActivity(), 18), PxUtil.dip2px(adapter.getActivity(), 18));
        this.messageBody.setCompoundDrawables(drawable/* 图片 */, null/* 上 */, null, null/* 下 */);
    }

    @Override
    public View getView() {
        return convertView;
    }

}
