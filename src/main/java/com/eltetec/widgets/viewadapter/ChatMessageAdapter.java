/*
 * Backs a chat ListView with two lists that run in parallel: display records (MessageProperties)
 * and raw protocol Message objects, matched by id at the same index. The add and insert methods
 * keep the two lists aligned by rejecting any batch whose sizes or ids differ. getView builds each
 * row through the MessageViewTemplateList picked for the item's view type, and keeps the row's
 * MessageViewHandler as the view tag so a recycled row can be rebound. A floating date label above
 * the list is driven by the scroll callback together with the state set through setEvent. release
 * stops the shared VoicePlayer and destroys the handlers of the attached rows.
 */
package com.eltetec.widgets.viewadapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.Logger;
import com.eltetec.utils.voice.VoicePlayer;
import com.bradatro.oa.im.imwedgit.MsgListview;
import com.eltetec.widgets.msgchatviewhandlers.MessageViewHandler;
import com.eltetec.widgets.msgchatviewhandlers.MessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.MessageViewTemplateList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 聊天消息列表适配器
 *
 */
public class ChatMessageAdapter extends BaseAdapter {

    private Activity activity;
    private MsgListview listView;
    private EltetecApplication application;
    private VoicePlayer voicePlayer;
    /**
     * Display-side records; the entry at index i is meant to pair with messageList index i, which
     * getMessage(int) checks by comparing their ids.
     */
    private List<MessageProperties> messagePropertiesList;
    /**
     * Raw protocol messages, kept in the same order as messagePropertiesList by the add and insert
     * methods; reSortAllMsgOrderByTime sorts it by a different key.
     */
    private List<Message> messageList;
    private MessageViewTemplateList viewTemplateList;

    /**
     * Date label found in the activity by R.id.flotage_datetime; onChange does nothing when it is
     * null.
     */
    private TextView floatageTime;

    /**
     * Stays -1 until setEvent is first called, and onChange ignores that value; only 1 (hide the
     * label) and 0 (show the date) change the label.
     */
    private int keyEvent = -1;

    public EltetecApplication getApplication() {
        return application;
    }

    public VoicePlayer getVoicePlayer() {
        return voicePlayer;
    }

    /**
     * 列表上层浮动提示时间
     */
    class FloatageTimeChange implements MsgListview.FloatageTimeChange {
        @Override
        public void onChange(int firstVisibleItem) {
            try {
                // The bound check skips positions past the end, so with 5 items a firstVisibleItem
                // of 5 leaves the label untouched.
                if (floatageTime != null && messagePropertiesList.size() - 1 >= firstVisibleItem) {
                    MessageProperties msg = messagePropertiesList.get(firstVisibleItem);
                    if (msg != null && msg.getMsgTime() != null) {
                        if (keyEvent == 1) {// 正在滚动
                            floatageTime.setText("");
                            floatageTime.setVisibility(View.GONE);
                        } else if (keyEvent == 0) {
                            String lastTxt = floatageTime.getText().toString();
                            // The label is the message's date in yyyy年M月d日 form plus the weekday
                            // text from DateUtil; setText is skipped when the text already
                            // matches, so scrolling within one day does not reset it.
                            String today = DateUtil.dateToString(msg.getMsgTime(), "yyyy年M月d日") + " " + DateUtil.getWeekOfDate(msg.getMsgTime());
                            if (TextUtils.isEmpty(lastTxt) || !lastTxt.equals(today)) {
                                floatageTime.setVisibility(View.VISIBLE);
                                floatageTime.setText(today);
                            }
                        }
                    } else {
                        // An item with no time hides the label instead of showing stale text.
                        floatageTime.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                // Exceptions from the list or date calls are logged so they never reach the list's
                // scroll callback.
                Logger.e(e.getMessage(), e);
            }
        }
    }

    /**
     * The activity's application must be an EltetecApplication or the cast fails; the VoicePlayer
     * is given this adapter as well as the activity.
     */
    public ChatMessageAdapter(Activity activity, MsgListview listView, MessageViewTemplate[] messageViewTemplates) {
        this.listView = listView;
        this.floatageTime = (TextView) activity.findViewById(R.id.flotage_datetime);
        this.listView.setFloatageTimeChange(new FloatageTimeChange());
        this.activity = activity;
        this.application = (EltetecApplication) activity.getApplication();
        this.messagePropertiesList = new ArrayList<>();
        this.messageList = new ArrayList<>();
        viewTemplateList = new MessageViewTemplateList(messageViewTemplates);
        this.voicePlayer = new VoicePlayer(activity, this);// 语音播放对象
    }

    public void setEvent(int event) {
        try {
            // Value 1 clears and hides the label at once; the finally block stores every value in
            // keyEvent, even if the label update throws.
            if (event == 1) {
                floatageTime.setText("");
                floatageTime.setVisibility(View.GONE);
            }
        } finally {
            keyEvent = event;
        }
    }

    @Override
    public int getViewTypeCount() {
        return viewTemplateList.getViewTypeCount();
    }

    /**
     * Both view-type methods defer to the template list, so the ListView only hands getView a
     * convertView made by a template of the same type.
     */
    @Override
    public int getItemViewType(int position) {
        MessageProperties message = messagePropertiesList.get(position);
        return viewTemplateList.getItemViewType(message, position, this);
    }

    @Override
    public int getCount() {
        return messagePropertiesList.size();
    }

    @Override
    public MessageProperties getItem(int i) {
        return messagePropertiesList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so an item's id changes when messages are inserted before it.
        return i;
    }

    /**
     * Sorts each list on its own key, ascending: properties by getMsgTime, raw messages by
     * getArrivedTime. It then redraws; every item needs a non-null time here because getTime is
     * called on it.
     */
    public void reSortAllMsgOrderByTime() {
        Collections.sort(messagePropertiesList, new Comparator<MessageProperties>() {
            @Override
            public int compare(MessageProperties o1, MessageProperties o2) {
                return o1.getMsgTime().getTime() > o2.getMsgTime().getTime() ? 1 : (o1.getMsgTime().getTime() < o2
                        .getMsgTime().getTime() ? -1 : 0);
            }
        });
        Collections.sort(messageList, new Comparator<Message>() {
            @Override
            public int compare(Message o1, Message o2) {
                return o1.getArrivedTime() > o2.getArrivedTime() ? 1 : (o1.getArrivedTime() < o2
                        .getArrivedTime() ? -1 : 0);
            }
        });
        notifyDataSetChanged();
    }

    /**
     * append a message list. the caller's responsibility to sort the message
     * based on show time.
     *
     * @param messageList
     */
    public void appendMessages(List<MessageProperties> messagePropertiesList, List<Message> messageList) {
        // The whole batch is dropped without notice if the sizes differ or any pair has different
        // ids (the raw id is compared through toString). Unlike appendMessage, ids already in the
        // list are not checked.
        if (messagePropertiesList.size() != messageList.size()) {
            return;

        }
        for (int i = 0; i < messagePropertiesList.size(); i++) {
            if (!messagePropertiesList.get(i).getId().equals(messageList.get(i).getId().toString())) {
                return;
            }
        }

        this.messagePropertiesList.addAll(messagePropertiesList);
        this.messageList.addAll(messageList);

        notifyDataSetChanged();
    }

    /**
     * Applies the same pairing checks as appendMessages, then inserts both batches at the same
     * index. For example, index 0 puts older history at the top; index must lie in 0..getCount()
     * or addAll throws.
     */
    public void insertMessages(int index, List<MessageProperties> messagePropertiesList, List<Message> messageList) {
        if (messagePropertiesList.size() != messageList.size()) {
            return;
        }

        for (int i = 0; i < messagePropertiesList.size(); i++) {
            if (!messagePropertiesList.get(i).getId().equals(messageList.get(i).getId().toString())) {
                return;
            }
        }

        this.messagePropertiesList.addAll(index, messagePropertiesList);
        this.messageList.addAll(index, messageList);

        notifyDataSetChanged();
    }

    public void appendMessage(MessageProperties messageProperties, Message message) {
        // Null, mismatched or already present messages are ignored, so the same id is never shown
        // twice through this path.
        if (messageProperties == null || message == null) {
            return;
        }
        if (!messageProperties.getId().equals(message.getId().toString())) {
            return;
        }
        if (containsMsg(messageProperties.getId())) return; // 避免重复加载消息
        this.messagePropertiesList.add(messageProperties);
        this.messageList.add(message);

        notifyDataSetChanged();
    }

    /**
     * Linear scan over the display list, comparing ids only.
     */
    private boolean containsMsg(String id) {
        boolean b = false;
        for (MessageProperties m : messagePropertiesList) {
            if (id.equals(m.getId())) {
                b = true;
                break;
            }
        }
        return b;
    }

    public void release() {
        // Only rows currently attached to listView are visited; each one's tag handler is
        // destroyed.
        voicePlayer.destroy();

        int count = listView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = listView.getChildAt(i);
            MessageViewHandler messageViewHandler = (MessageViewHandler) view.getTag();
            if (messageViewHandler != null) {
                messageViewHandler.destroy();
            }
        }
    }

    /**
     * @param startPosition 需要连续播放的id起始index
     * @return List<String> <消息id>
     * @throws Exception
     * @Title: getIncomingVoiceMessageIds
     * @Description: 获取从起始index到未读(结束index)的语音消息
     * <p>
     * 找到收到语音消息被收听过的就停止寻找，然后返回
     */
    public List<String> getIncomingVoiceMessageIds(int startPosition) throws Exception {
        // Collects ids to play in a row. The start item counts only if it is not outgoing, has
        // business type 31 and raw attribute 257 equal to audio/exsyschat; if its attribute 253 is
        // 1, it alone is returned. Otherwise later incoming items with the same type and
        // attribute, whose file passes FileUtils.validFile for attribute 256, are added. The scan
        // stops at the first such item whose attribute 253 is 1; items that fail the checks are
        // skipped without stopping it.
        List<String> ids = new ArrayList<String>();

        MessageProperties msg = messagePropertiesList.get(startPosition);
        if (MessageWay.Outgoing != msg.getWay() && msg.getMsgBusinessType() == 31) {
            Message rawMessage = getMessage(msg.getId());
            if ("audio/exsyschat".equals(rawMessage.getStringAttribute(257))) {
                ids.add(msg.getId());
                if (rawMessage.getIntAttribute(253) == 1) {
                    return ids;
                }

                for (int i = startPosition + 1; i < messagePropertiesList.size(); i++) {
                    MessageProperties msg1 = messagePropertiesList.get(i);
                    if (MessageWay.Incoming == msg1.getWay() && msg1.getMsgBusinessType() == 31) {
                        rawMessage = getMessage(msg1.getId());
                        if ("audio/exsyschat".equals(rawMessage.getStringAttribute(257)) &&
                                FileUtils.validFile(msg1.getFilePath(), rawMessage.getLongAttribute(256))

                                ) {

                            if (rawMessage.getIntAttribute(253) == 1) {
                                break;
                            } else {
                                ids.add(msg1.getId());
                                continue;
                            }
                        }
                    }
                }
            }
        }

        return ids;
    }

    public void refreshMessageStatus(String messageId, MessageStatus status) {
        // Every item with this id gets the new status, but the method returns at once, with no
        // redraw, when one of them already holds SentToClient.
        for (MessageProperties mp : messagePropertiesList) {
            if (messageId.equals(mp.getId())) {
                if (mp.getStatus() != null && MessageStatus.SentToClient == mp.getStatus()) {
                    return;
                }
                mp.setStatus(status);
            }
        }
        // Redraws here only when the list holds exactly one message; in other cases the change
        // shows on the next notifyDataSetChanged.
        if (getMessages().size() == 1) {
            notifyDataSetChanged();// 如果只有一个就立即刷新
        }
    }

    public void init() {
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        MessageProperties message = messagePropertiesList.get(i);
        // A new row takes its template from this item, and its handler is stored as the view tag;
        // a recycled row reuses that tag's handler through rebindMessage.
        if (convertView == null) {
            MessageViewTemplate template = viewTemplateList.getItemViewTemplate(message, i, this);
            MessageViewHandler messageViewHolder = template.newMessageViewHandler(this);
            messageViewHolder.bindMessage(message, i, this);
            convertView = messageViewHolder.getView();
            convertView.setTag(messageViewHolder);
        } else {
            MessageViewHandler messageViewHolder = (MessageViewHandler) convertView.getTag();
            messageViewHolder.rebindMessage(message, i, this);
        }
        return convertView;
    }

    public List<MessageProperties> getMessages() {
        return messagePropertiesList;
    }

    public List<Message> getMessageList() {
        return messageList;
    }

    public Message getMessage(int position) {
        // Returns the raw message only when its id matches the display record at the same
        // position, otherwise null; position must also be valid in messagePropertiesList.
        if (messageList.size() > position) {
            if (messagePropertiesList.get(position).getId().equals(messageList.get(position).getId().toString())) {
                return messageList.get(position);
            }
        }
        return null;
    }


    public Message getMessage(String msgId) {
        Message temp = null;
        // Linear search comparing the raw id's toString with msgId; null entries and ids are
        // skipped, and null is returned when nothing matches.
        for (Message mgsArry : messageList) {
            if (mgsArry != null && mgsArry.getId() != null && mgsArry.getId().toString().equals(msgId)) {
                temp = mgsArry;
                break;
            }
        }
        return temp;
    }

    public MessageProperties getMessageProperties(int i) {
        return getItem(i);
    }

    public MessageProperties getMessageProperties(String msgId) {
        MessageProperties temp = null;
        for (MessageProperties mgsArry : messagePropertiesList) {
            if (mgsArry != null && mgsArry.getId() != null && mgsArry.getId().equals(msgId)) {
                temp = mgsArry;
                break;
            }
        }
        return temp;
    }

    public Activity getActivity() {
        return activity;
    }


    public void stop() {
        voicePlayer.stopPlay();
    }

    /**
     * Index of the first item with this id, or -1 when msgId is null or not found.
     */
    public int getPosition(String msgId) {
        if (msgId != null) {
            for (int i = 0; i < messagePropertiesList.size(); i++) {
                if (messagePropertiesList.get(i).getId().equals(msgId)) {
                    return i;
                }
            }
        } else {
            return -1;
        }
        return -1;
    }

}
