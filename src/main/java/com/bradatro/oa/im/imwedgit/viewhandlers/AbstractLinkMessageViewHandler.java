/*
 * Builds and fills one chat row for a shared-link message. The constructor inflates the left share
 * layout once and caches its child views, and bindMessage rewrites them for each message.
 * bindMessage first runs the base class day-header logic, then shows or hides the sender block
 * depending on the subclass's isShowSender. It then reads the stored protocol message through
 * MessageService to fill the preview text and thumbnail. Clicks on the row and the icon go to base
 * class listeners, which read the message back from the view tag.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.MessageService;
import com.bradatro.oa.im.improvider.ImMessage;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.photomanage.BitmapCache;
import com.syrenia.im.protocol.packet.Message;

/**
 * 链接类型的消息，如：分享的数据
 */
public abstract class AbstractLinkMessageViewHandler extends AbstractMessageViewHandler {
    private RelativeLayout clickLayout;
    private TextView senderName;
    private ImageView senderIcon;
    private TextView subject;
    private TextView content;
    private TextView messageTime;
    private ImageView thumbnail;
    /**
     * Used only by the constructor to reach the activity's inflater; the base class keeps its own
     * adapter field, which each bind sets.
     */
    private ChatMessageAdapter adapter;
    /**
     * Inflated once per handler; getView returns this same instance, so each handler owns exactly
     * one row view.
     */
    private View convertView;

    public AbstractLinkMessageViewHandler(ChatMessageAdapter adapter) {
        this.adapter = adapter;
        convertView = this.adapter.getActivity().
                getLayoutInflater().inflate(R.layout.chat_item_share_left, null);

        // Assigns the base class field that bindChatTime writes to; it must be set here, before
        // any bind, or the header code would hit a null view.
        this.dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
        this.senderName = (TextView) convertView.findViewById(R.id.chat_item_share_left_name);
        this.subject = (TextView) convertView.findViewById(R.id.chat_item_share_left_subjectt);
        this.content = (TextView) convertView.findViewById(R.id.chat_item_share_left_coutent);
        this.thumbnail = (ImageView) convertView.findViewById(R.id.chat_item_share_left_thumbnail);
        this.messageTime = (TextView) convertView.findViewById(R.id.chat_item_share_left_time);
        this.senderIcon = (ImageView) convertView.findViewById(R.id.chat_item_share_left_icon);
        clickLayout = (RelativeLayout) convertView.findViewById(R.id.chat_item_share_left_clicklayout);
    }

    public void bindMessage(ImMessage msg, int pos, ChatMessageAdapter adapter) {
        super.bindMessage(msg, pos, adapter);
        // Subclasses decide whether the sender block is shown; when it is hidden, the name and
        // icon are skipped entirely.
        if (this.isShowSender()) {
            this.senderName.setVisibility(View.VISIBLE);
            senderIcon.setVisibility(View.VISIBLE);
            // IconClickImp reads the message back from this tag to decide which contact screen to
            // open.
            senderIcon.setTag(msg);
            senderIcon.setOnClickListener(new IconClickImp());
            String senderNameText = this.getSenderName(msg, pos, adapter);
            // A null name from the subclass is shown as empty text rather than left over from a
            // previously bound message.
            this.senderName.setText(senderNameText == null ? "" : senderNameText);
            // The subclass loads the avatar into the icon view passed here.
            this.getSenderIcon(msg, pos, adapter, senderIcon);
        } else {
            this.senderName.setVisibility(View.GONE);
            senderIcon.setVisibility(View.GONE);
        }
        this.subject.setText(msg.getMsgBody());

        messageTime.setVisibility(View.VISIBLE);
        String time = DateUtil.dateToString(msg.getMsgTime(), "HH:mm");
        messageTime.setText(time);

        MessageService service = MessageService.newMessageService(adapter.getActivity().getApplicationContext());
        Message raw = service.getRawMessage(msg.getMsgId());

        // The raw protocol message holds the preview text as a string attribute; empty or missing
        // text hides the content line.
        String linkStr = raw.getStringAttribute(256);
        if (!TextUtils.isEmpty(linkStr)) {
            content.setVisibility(View.VISIBLE);
            if (linkStr.contains("http://")) {
                String head = linkStr.substring(0, linkStr.indexOf("http://"));
                content.setText(head + "http://……");
            } else {
                content.setText(linkStr);
            }
        } else {
            // Hidden here; the branch above sets content back to VISIBLE when a reused row later
            // binds a link.
            content.setText("");
            content.setVisibility(View.GONE);
        }
        Bitmap bm = null;
        // If the bytes are missing or do not decode, bm stays null and the thumbnail is hidden, so
        // a reused row never keeps an older image.
        byte[] thArry = raw.getByteArrayAttribute(257);
        if (thArry != null) {
            bm = BitmapFactory.decodeByteArray(thArry, 0, thArry.length);
            if (bm != null) {
                bm = BitmapCache.cutTopBitMap(bm);
            }
        }
        if (bm != null) {
            thumbnail.setVisibility(View.VISIBLE);
            thumbnail.setBackgroundDrawable(new BitmapDrawable(bm));
        } else {
            thumbnail.setVisibility(View.GONE);
        }
        // The row's tag gives ShareMsgItemClickImp the message whose stored URL it opens.
        clickLayout.setTag(msg);
        clickLayout.setOnClickListener(new ShareMsgItemClickImp());
    }

    @Override
    public View getView() {
        return this.convertView;
    }

    /**
     * Returns the display name for the sender; null is allowed and shown as empty.
     */
    public abstract String getSenderName(ImMessage msg, int pos, ChatMessageAdapter adapter);

    /**
     * Checked on every bind, so the answer may differ from one message to the next.
     */
    public abstract boolean isShowSender();

    /**
     * Expected to fill iconView itself, because no value is returned.
     */
    public abstract void getSenderIcon(ImMessage msg, int pos, ChatMessageAdapter adapter, ImageView iconView);
}
