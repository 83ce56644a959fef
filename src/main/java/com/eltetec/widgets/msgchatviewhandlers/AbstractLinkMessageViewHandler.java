/*
 * Renders a received shared-link row. The subject comes from the stored message body, and the
 * summary comes from attribute 256 of the stored protocol message. A thumbnail is decoded from the
 * bytes in attribute 257 and passed through BitmapUtil.cutBitMap. The protocol message is loaded
 * from the entity manager by message id on each bind. On a ProtocolException or PersistException
 * the error is printed, and views not yet reached keep what the previous bind set. Subclasses
 * decide sender visibility, name and icon.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.db.PersistException;
import com.eltetec.entity.MessageContent;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.DateUtil;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public abstract class AbstractLinkMessageViewHandler extends AbstractMessageViewHandler {
    private View convertView;
    private TextView senderName;
    private TextView subject;
    private TextView content;
    private ImageView thumbnail;
    private TextView messageTime;
    private ImageView senderIcon;
    private RelativeLayout clickLayout;
    private ChatMessageAdapter adapter;

    public AbstractLinkMessageViewHandler(ChatMessageAdapter adapter) {
        this.adapter = adapter;
        this.convertView = adapter.getActivity().getLayoutInflater()
                .inflate(R.layout.chat_item_share_left, null);
        this.dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
        this.senderName = (TextView) convertView.findViewById(R.id.chat_item_share_left_name);
        this.subject = (TextView) convertView.findViewById(R.id.chat_item_share_left_subjectt);
        this.content = (TextView) convertView.findViewById(R.id.chat_item_share_left_coutent);
        this.thumbnail = (ImageView) convertView.findViewById(R.id.chat_item_share_left_thumbnail);
        this.messageTime = (TextView) convertView.findViewById(R.id.chat_item_share_left_time);
        this.senderIcon = (ImageView) convertView.findViewById(R.id.chat_item_share_left_icon);
        this.clickLayout = (RelativeLayout) convertView
                .findViewById(R.id.chat_item_share_left_clicklayout);
    }

    @Override
    public void bindMessage(MessageProperties message, int position, ChatMessageAdapter adapter) {
        super.bindMessage(message, position, adapter);
        if (isShowSender()) {
            senderName.setVisibility(View.VISIBLE);
            senderIcon.setVisibility(View.VISIBLE);
            senderIcon.setTag(message);
            senderIcon.setOnClickListener(new IconClickImp());

            String name = getSenderName(message, position, adapter);
            senderName.setText(name == null ? "" : name);
            getSenderIcon(message, position, adapter, senderIcon);
        } else {
            senderName.setVisibility(View.GONE);
            senderIcon.setVisibility(View.GONE);
        }
        // The subject is set before the load, so it updates even when loading fails.
        subject.setText(message.getMsgBody());
        messageTime.setVisibility(View.VISIBLE);
        messageTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));

        MessageContent messageContent;
        try {
            messageContent = application.getEntityManager().get(
                    MessageContent.class, message.getId());
            Message msg = messageContent.getMessage();
            // Attribute 256 supplies the summary line, and attribute 257 below supplies the
            // thumbnail bytes.
            String cnt = msg.getStringAttribute(256);
            if (!TextUtils.isEmpty(cnt)) {
                content.setVisibility(View.VISIBLE);
                if (!cnt.startsWith("http") && cnt.contains("http://")) {
                    int index = cnt.indexOf("http://");
                    String s = cnt.substring(0, index);
                    content.setText(s + "http://……");
                } else {
                    content.setText(cnt);
                }
            } else {
                // Hidden here; the branch above shows the summary view again when the view is
                // later bound to a message that has one.
                content.setText("");
                content.setVisibility(View.GONE);
            }
            byte[] byteArrayAttribute = msg
                    .getByteArrayAttribute(257);
            Bitmap bm = null;
            // With no bytes, or bytes that BitmapFactory cannot decode, no bitmap is made, so the
            // thumbnail is hidden below.
            if (byteArrayAttribute != null) {
                bm = BitmapFactory.decodeByteArray(byteArrayAttribute, 0,
                        byteArrayAttribute.length);
                if (bm != null) {
                    bm = BitmapUtil.cutBitMap(bm);
                }

            }
            // The thumbnail view is shown only when there is a bitmap. Otherwise it is set to
            // GONE, so an earlier bind's image is not left visible.
            if (bm != null) {
                thumbnail.setVisibility(View.VISIBLE);
                thumbnail.setBackgroundDrawable(new BitmapDrawable(bm));
            } else {
                thumbnail.setVisibility(View.GONE);
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (PersistException e) {
            e.printStackTrace();
        }
        // The tag and click handler are set after the try, so they are attached even when loading
        // fails.
        clickLayout.setTag(message);
        clickLayout.setOnClickListener(new ShareMsgItemClickImp(message.getId()));
    }

    @Override
    public View getView() {
        return convertView;
    }

    /** 发送者的姓名 */
    public abstract String getSenderName(MessageProperties message, int position, ChatMessageAdapter adapter);

    /** 是否显示发送者的信息 */
    public abstract boolean isShowSender();

    /** 发送者的头像 */
    public abstract void
    getSenderIcon(MessageProperties message, int position, ChatMessageAdapter adapter, ImageView convertView);
}
