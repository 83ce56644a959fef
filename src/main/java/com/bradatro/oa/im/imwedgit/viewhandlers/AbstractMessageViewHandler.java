/*
 * Base for chat row handlers. It holds the day-header view, adapter and activity that subclasses
 * share, and decides whether a date header appears above a message. It also supplies the click and
 * long-click listeners that subclasses attach to row views. bindMessage has to run, through super,
 * before a listener can act, because it sets activity. Each listener reads the ImMessage from the
 * clicked view's tag and does nothing while the tag or activity is null. The private helpers load
 * stored data through the content provider, then open a URL, image viewer, map, contact screen or
 * share dialog.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imactivity.ContactDetailsActivity;
import com.bradatro.oa.im.imactivity.GroupContactDetialActivity;
import com.bradatro.oa.im.imactivity.ShowImPicActivity;
import com.bradatro.oa.im.imconnectionservice.FileTransferInfo;
import com.bradatro.oa.im.imconnectionservice.MessageService;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.MessageBlob;
import com.bradatro.oa.im.improvider.PendTransferFile;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.LocationUtil;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.ImSimpleDialog;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.eltetec.utils.album.showimage.ShowImgUtil;
import com.bradatro.oa.util.LogUtil;
import com.bradatro.oa.util.OpenUrlUtil;
import com.bradatro.oa.util.ShareService;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.ImMsgClickPopupWind;
import com.syrenia.im.protocol.packet.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息处理器抽象类
 */
public abstract class AbstractMessageViewHandler implements MessageViewHandler {
    /**
     * Assigned by each subclass constructor from its own layout; bindChatTime only toggles and
     * fills it.
     */
    protected TextView dateTimeView;
    protected ChatMessageAdapter adapter;
    /**
     * Taken from the adapter on each bind; the listeners use it to start screens and query data,
     * and treat null as not ready.
     */
    protected Activity activity;

    /**
     * Shows the header when a message starts a new day. For example, a message sent late one
     * evening followed by one sent early next morning gives different yyyy-MM-dd strings, so the
     * header appears; two messages on the same day hide it.
     */
    protected void bindChatTime(ImMessage msg, int pos, ChatMessageAdapter adapter) {
        if (adapter != null) {
            activity = adapter.getActivity();
        }
        this.adapter = adapter;
        // An empty adapter, null message or null time hides the header instead of showing stale
        // text from a reused view.
        if (adapter.getCount() != 0 && msg != null && msg.getMsgTime() != null) {

            if (pos > 0) {
                // Assumes the index in getMessages matches the adapter position, so pos - 1 is the
                // message shown just above.
                ImMessage lastMsg = (ImMessage) adapter.getMessages().get(pos - 1);
                String lastDay = DateUtil.dateToString(lastMsg.getMsgTime(), "yyyy-MM-dd");
                String today = DateUtil.dateToString(msg.getMsgTime(), "yyyy-MM-dd");

                if (!lastDay.equals(today)) {
                    dateTimeView.setVisibility(View.VISIBLE);
                    String time = DateUtil.getTimeAndWeek(msg.getMsgTime().getTime(),
                            "yyyy年 MM月dd日");
                    dateTimeView.setText(time);
                } else {
                    dateTimeView.setVisibility(View.GONE);
                }
            } else {
                // The first message in the list always gets a header because nothing precedes it.
                dateTimeView.setVisibility(View.VISIBLE);
                String time = DateUtil.getTimeAndWeek(msg.getMsgTime().getTime(),
                        "yyyy年 MM月dd日");
                dateTimeView.setText(time);
            }
        } else {
            dateTimeView.setVisibility(View.GONE);
        }
    }

    /**
     * Subclasses override this and call super first, so the header and the activity are set before
     * their own views are filled.
     */
    public void bindMessage(ImMessage msg, int pos, ChatMessageAdapter adapter) {
        this.bindChatTime(msg, pos, adapter);
    }

    /**
     * Rebinding does a full bind; nothing is kept from the earlier binding.
     */
    public void rebindMessage(ImMessage msg, int pos, ChatMessageAdapter adapter) {
        this.bindMessage(msg, pos, adapter);
    }

    /**
     * Does nothing; it is an overridable hook for handlers that hold resources.
     */
    public void destroy() {

    }

    /**
     * A click opens a popup window for the tagged message.
     */
    class TxtMsgItemClickImp implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (available(v)) {
                ImMessage msg = (ImMessage) v.getTag();
                new ImMsgClickPopupWind(activity, msg);
            }
        }
    }

    /**
     * Returns false when the view has no message or no activity is set, leaving the event
     * unconsumed; otherwise returns true even if handling threw.
     */
    class TxtMsgLongClickImp implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            try {
                if (!available(v)) {
                    return false;
                }
                ImMessage item = (ImMessage) v.getTag();
                txtLongClick(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    /**
     * 显示图片点击
     */
    class PhotoMsgItemClickImp implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                if (available(v)) {
                    // Finds the pending-transfer record for this message id; handPhoto then needs
                    // its path and direction.
                    String where = CursorUtil.getWhere("msgId", ((ImMessage) v.getTag()).getMsgId());
                    PendTransferFile pendTransferFile = PendTransferFile.getPendTransferFile(activity, where);
                    handPhoto((ImMessage) v.getTag(), pendTransferFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class PhotoMsgLongClikImp implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            try {
                if (!available(v)) {
                    return false;
                }
                ImMessage msg = (ImMessage) v.getTag();
                PhotoLongClick(msg);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.print(e);
            }
            return true;
        }

    }

    class fileMsgLongClikImp implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            try {
                if (!available(v)) {
                    return false;
                }
                ImMessage msg = (ImMessage) v.getTag();
                fileLongClick(msg);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.print(e);
            }
            return true;
        }

    }

    /**
     * 查看位置点击
     */
    class LocationMsgItemClickImp implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {

                if (available(v)) {
                    // Rereads the stored blob instead of the row's views, so the map gets the
                    // integer coordinates as well as the address text.
                    MessageBlob messageObject = MessageBlob.getMessageBlob(activity, ((ImMessage) v.getTag()).getMsgId());
                    int lat = messageObject.getMsgBlob().getIntAttribute(13);
                    int lon = messageObject.getMsgBlob().getIntAttribute(11);
                    String address = messageObject.getMsgBlob().getStringAttribute(12);
                    LocationUtil util = new LocationUtil(activity, lat, lon, address);
                    util.showMap();
                }
            } catch (Exception e) {

                e.printStackTrace();
            }

        }
    }

    class IconClickImp implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (available(v)) {
                ImMessage msg = (ImMessage) v.getTag();
                // Only messages of type 1 that carry a sender id open a profile; any other message
                // ignores the click.
                if (msg != null && !TextUtils.isEmpty(msg.getMsgSenderId()) && (msg.getMsgType() == 1)) {
                    // Group messages open the member view for the group in msgFrom; all others
                    // open the one-to-one contact details.
                    if (msg.getMsgComponentId().startsWith("groupchat.")) {
                        Intent intent = new Intent(activity, GroupContactDetialActivity.class);
                        intent.putExtra("groupId", msg.getMsgFrom());
                        intent.putExtra("memberId", msg.getMsgSenderId());
                        activity.startActivity(intent);
                    } else {
                        Intent it = new Intent(activity, ContactDetailsActivity.class);
                        it.putExtra("imNumber", msg.getMsgSenderId());
                        activity.startActivity(it);
                    }

                }
            }
        }
    }

    class ShareMsgItemClickImp implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                if (available(v)) {
                    ImMessage item = (ImMessage) v.getTag();
                    handShareMsg(item);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Guards every listener: the view needs a message tag and activity must already be set by a
     * bind.
     */
    private boolean available(View v) {
        ImMessage item = (ImMessage) v.getTag();
        if (item == null) {
            return false;
        }
        if (activity == null) {
            return false;
        }
        return true;
    }

    private void handShareMsg(ImMessage item) throws Exception {
        MessageBlob blob = MessageBlob.getMessageBlob(activity, item.getMsgId());
        Message msg = blob.getMsgBlob();
        Exception exception = null;
        try {
            String url = msg.getStringAttribute(258);
            if (!TextUtils.isEmpty(url)) {
                OpenUrlUtil openUrlUtil = new OpenUrlUtil(activity, url);
                openUrlUtil.open();
            } else {
                exception = new Exception();
            }
        } catch (Exception e) {
            exception = e;
            return;
        } finally {
            // Fall back to the link contained in the text content
            if (exception != null) {
                String coutent = msg.getStringAttribute(256);
                if (!TextUtils.isEmpty(coutent) && coutent.contains("http:")) {
                    OpenUrlUtil openUrlUtil = new OpenUrlUtil(activity, coutent.substring(coutent.indexOf("http:"), coutent.length()));
                    openUrlUtil.open();
                }
                return;
            }
        }
    }
    /**
     * Outgoing pictures, and incoming ones whose status is one of the two send-success values,
     * open the picture gallery. Other incoming pictures open ShowImPicActivity with the message
     * id.
     */
    private void handPhoto(ImMessage msg, PendTransferFile pendTransferFile) throws Exception {
        File file = new File(pendTransferFile.getFilePath());
        if (pendTransferFile.getWay() == FileTransferInfo.FileTransferWay.Outgoing) {
            if (!file.exists()) {
                ToastUtil.showToast(activity, 0, "文件不存在");
            }
            showImg(msg);
        } else if (pendTransferFile.getWay() == FileTransferInfo.FileTransferWay.Incoming) {
            ImMessage tempMsg = ImMessage.getItemMsgFMsgId(activity, msg.getMsgId());
            if (tempMsg.getMsgSendStatus().equals(MessageSendStatusEnum.SendSuccess_c2s.toString()) ||
                    tempMsg.getMsgSendStatus().equals(MessageSendStatusEnum.SendSuccess_c2c.toString())) {
                if (!file.exists()) {
                    ToastUtil.showToast(activity, 0, "文件不存在");
                }
                showImg(msg);
            } else {
                Intent intent = new Intent(activity, ShowImPicActivity.class);
                intent.putExtra("img_msgId", tempMsg.getMsgId());
                activity.startActivity(intent);
            }

        }
    }
    /**
     * Builds the gallery from the conversation's history photos and keeps only entries with both a
     * message id and a file path. showIndex is the position in that filtered list. For example,
     * with entries A, B without a path, and C, clicking C gives paths [A, C] and index 1. If no
     * entry matches, it stays 0.
     */
    private void showImg(ImMessage msg) throws Exception {
        MessageService service = MessageService.newMessageService(activity);
        ArrayList<PendTransferFile> hisImg = service.hisPhoto(msg.getMsgOwn());
        ArrayList<String> paths = new ArrayList<String>();
        int showIndex = 0;
        for (int i = 0; i < hisImg.size(); i++) {
            PendTransferFile item = hisImg.get(i);
            if (!TextUtils.isEmpty(item.getMsgId()) && !TextUtils.isEmpty(item.getFilePath())) {
                paths.add(item.getFilePath());
                if (msg.getMsgId().equals(item.getMsgId())) {
                    showIndex = paths.size() - 1;
                }
            }
        }
        ShowImgUtil.show(activity, showIndex, paths);
    }

    /**
     * A null item or empty body shows nothing. Otherwise the copy action is always offered, and
     * resend only when the status is SendFail. ShareService presents these actions along with the
     * body text.
     */
    private void txtLongClick(final ImMessage item) throws Exception {
        if (item == null) {
            return;
        }
        if (!TextUtils.isEmpty(item.getMsgBody())) {
            List<ImSimpleDialog.Item> items = new ArrayList<ImSimpleDialog.Item>();
            ImSimpleDialog.Item clipItem = new ImSimpleDialog.Item(activity.getResources().getString(R.string.clipboard),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

                            clipboardManager.setText(item.getMsgBody());
                            ToastUtil.showToast(activity, 0, activity.getResources().getString(R.string.finish_clipboard));
                        }
                    });
            items.add(clipItem);

            if (item.getMsgSendStatus().equals(MessageSendStatusEnum.SendFail.toString())) {
                ImSimpleDialog.Item sendAgienItem = new ImSimpleDialog.Item(activity.getResources().getString(R.string.repeat_send),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (adapter == null) {
                                        return;
                                    }
                                    MessageBlob mblob = MessageBlob.getMessageBlob(activity, item.getMsgId());
                                    Message msg = mblob.getMsgBlob();
                                    ContentValues values = new ContentValues();
                                    // The row is marked Sending in the provider and the list is
                                    // refreshed before the message is sent, so the row shows its
                                    // new state at once.
                                    values.put("msgSendStatus", MessageSendStatusEnum.Sending.toString());
                                    String where = CursorUtil.getWhere("msgId", item.getMsgId());
                                    activity.getContentResolver().
                                            update(ImMessage.CONTENT_URI, values, where, null);
                                    adapter.notifyDataSetChanged();
                                    // Resends the stored protocol message to its original
                                    // recipient; any failure in these steps shows a failure toast
                                    // instead.
                                    ServiceUtils.sendMessage(activity, msg.getTo(), msg);
                                    ToastUtil.showToast(activity, 0,
                                            activity.getResources().getString(R.string.repeat_sending));
                                } catch (Exception e) {
                                    ToastUtil.showToast(activity, 0,
                                            activity.getResources().getString(R.string.toast_hand_fail));
                                }
                            }
                        });
                items.add(sendAgienItem);
            }
            ShareService.newShareService(activity).shareTxt(items, item.getMsgBody());
        }
    }

    /**
     * Does nothing when no transfer record exists. Incoming pictures without a success status get
     * a dialog that opens the undownloaded-picture screen for sharing. All others share the local
     * file, but only if its path is set and the file exists.
     */
    private void PhotoLongClick(final ImMessage msg) throws Exception {
        String where = CursorUtil.getWhere("msgId", msg.getMsgId());
        PendTransferFile pendTransferFile = PendTransferFile.getPendTransferFile(activity, where);
        if (pendTransferFile != null) {
            if (!pendTransferFile.getTransferStatuse().equals(MessageSendStatusEnum.SendSuccess_c2s.toString()) &&
                    !pendTransferFile.getTransferStatuse().equals(MessageSendStatusEnum.SendSuccess_c2c.toString()) &&
                    pendTransferFile.getWay() != FileTransferInfo.FileTransferWay.Outgoing) {
                // 文件不存在情况，转发到未下载图片列表界面进行分享；

                List<ImSimpleDialog.Item> items = new ArrayList<ImSimpleDialog.Item>();
                ImSimpleDialog.Item clipItem = new ImSimpleDialog.Item(activity.getResources().getString(R.string.share_un_download_pic),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, ShowImPicActivity.class);
                                intent.putExtra("img_msgId", msg.getMsgId());
                                activity.startActivity(intent);
                            }
                        });
                items.add(clipItem);
                ImSimpleDialog imSimpleDialog = new ImSimpleDialog(activity, activity.getResources().getString(R.string.share_to));
                imSimpleDialog.createItems(items).showD();

            } else {
                if (!TextUtils.isEmpty(pendTransferFile.getFilePath()) && new File(pendTransferFile.getFilePath()).exists()) {
                    ShareService.newShareService(activity).shareFile(pendTransferFile.getFilePath());
                }
            }
        }
    }

    /**
     * Shares only an existing local file whose record has a success status or is outgoing; every
     * other case does nothing.
     */
    private void fileLongClick(ImMessage msg) throws Exception {
        String where = CursorUtil.getWhere("msgId", msg.getMsgId());
        PendTransferFile pendTransferFile = PendTransferFile.getPendTransferFile(activity, where);
        if (pendTransferFile != null &&
                !TextUtils.isEmpty(pendTransferFile.getFilePath()) &&
                new File(pendTransferFile.getFilePath()).exists()) {
            if (pendTransferFile.getTransferStatuse().equals(MessageSendStatusEnum.SendSuccess_c2s.toString()) ||
                    pendTransferFile.getTransferStatuse().equals(MessageSendStatusEnum.SendSuccess_c2c.toString()) ||
                    pendTransferFile.getWay() == FileTransferInfo.FileTransferWay.Outgoing) {
                ShareService.newShareService(activity).shareFile(pendTransferFile.getFilePath());
            }
        }
    }

}
