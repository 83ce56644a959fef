/*
 * Keeps notice data in step with the IM messages that carry it. updateNoticeChat builds and saves
 * a NoticeChat from numbered message attributes, and the show-name lookups prefer a colleague's
 * roster name. alreadyReceive sends an acknowledgement message back to the notice, and
 * showNoticeView opens the notice screen on the main thread after a delay. A single instance holds
 * the context, and a static timestamp limits how often the notice screen asks for sound.
 */
package com.bradatro.oa.im.imconnectionservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.bradatro.oa.im.imactivity.NotifActivity;
import com.bradatro.oa.im.imenum.NoticeStateEnum;
import com.bradatro.oa.im.imnotices.NoticeChat;
import com.bradatro.oa.im.imnotices.NoticeManager;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.ImUnifyColleague;
import com.bradatro.oa.im.improvider.ImUnifyContact;
import com.syrenia.im.protocol.packet.Message;
import com.syrenia.im.protocol.packet.PeerId;

import java.util.Date;

public class NoticeService {
    /**
     * Created on the first newNoticeService call; later calls return it and ignore their context
     * argument.
     */
    private static NoticeService NOTICESERVICE = null;
    /**
     * Time in milliseconds of the last notice screen started; updated each time, whether or not
     * sound was requested.
     */
    private static Long lastNoticeTime = 0l;
    /**
     * 10000 ms, so sound is requested only when more than 10 seconds passed since the previous
     * screen.
     */
    private static Long MIN_NOTICE_INTERVAL = 10000l;
    private Context context = null;

    private NoticeService(Context context) {
        this.context = context;
    }

    public static NoticeService newNoticeService(Context context) {
        if (NOTICESERVICE == null)
            NOTICESERVICE = new NoticeService(context);
        return NOTICESERVICE;
    }

    public String getNoticeMemberShowName(String memberId, ImMessage message) {
        // Loads the raw packet stored for this message so its attributes can supply the fallback
        // name.
        Message msg = MessageService.newMessageService(this.context)
                .getRawMessage(message.getMsgId());
        return getNoticeMemberShowName(memberId, msg);
    }

    public String getNoticeMemberShowName(String memberId, Message message) {
        // Result order: a colleague contact's name, else string attribute 11 of the message, else
        // the member id unchanged.
        ImUnifyContact contact = RosterService.newInstance(this.context).getImUnifyContact(memberId);
        if (contact != null && contact.getColleague()) {
            memberId = contact.getName();
        } else {
            String name = message.getStringAttribute(11);
            if (name != null)
                memberId = name;
        }
        return memberId;
    }

    /**
     * 更新或者保存一个通知
     */
    public void updateNoticeChat(Message message) {
        try {
            NoticeChat noticeChat = new NoticeChat();
            // The notice id is the sender id as a long; a non-numeric id throws, the stack trace
            // is printed and nothing is saved.
            noticeChat.setNoticeId(Long.parseLong(message.getFrom().getId()));
            noticeChat.setNoticeTitle(message.getStringAttribute(10));
            // Attribute 12 holds the creation time in epoch milliseconds.
            noticeChat.setNoticeCreateDate(new Date(message.getLongAttribute(12)));
            noticeChat.setNoticeCreateUserId(message.getStringAttribute(11));
            noticeChat.setNoticeGroupName(message.getStringAttribute(15));
            ImUnifyColleague imUnifyColleague = ImUnifyColleague.getRosterItemFromId(this.context, noticeChat.getNoticeCreateUserId());
            // Falls back to the creator id when no colleague with a non-empty name is found.
            if (imUnifyColleague != null && !TextUtils.isEmpty(imUnifyColleague.getName()))
                noticeChat.setNoticeUserName(imUnifyColleague.getName());
            else
                noticeChat.setNoticeUserName(noticeChat.getNoticeCreateUserId());
            // A positive byte in attribute 14 marks the notice closed; zero or a negative value
            // leaves it Processing. Attribute 13 decides confirmation the same way.
            boolean isClose = message.getByteAttribute(14).intValue() > 0 ? true : false;
            if (isClose)
                noticeChat.setNoticeState(NoticeStateEnum.closed.toString());
            else
                noticeChat.setNoticeState(NoticeStateEnum.Processing.toString());
            noticeChat.setNoticeConfirmed(message.getByteAttribute(13).intValue() > 0);
            noticeChat.save(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void alreadyReceive(Context context, String noticeId) {
        try {
            Message msg = new Message();
            msg.setMessageBody("已经收到通知");
            msg.setMessageType(1);
            msg.setBusinessType(1);
            // Addressed to the notice id in the notice domain and sent from the user's own IM
            // number, which is also stored in attribute 1.
            msg.setTo(new PeerId(noticeId, NoticeManager
                    .getNoticeDomain(context)));
            String user = RosterService.newInstance(context).getMyImNumber();
            msg.setFrom(new PeerId(user));
            msg.setArrivedTime(System.currentTimeMillis());
            msg.setStringAttribute(1, user);
            ServiceUtils.sendMessage(context, msg.getTo(), msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showNoticeView(Message message) throws Exception {
        // Bound to the main looper, so the activity start and the lastNoticeTime check run on the
        // main thread whatever thread calls this.
        Handler handler = new Handler(this.context.getApplicationContext()
                .getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                try {
                    switch (msg.what) {
                        case 100: {
                            String msgOwn = (String) msg.obj;
                            Intent intent = new Intent();
                            intent.putExtra("msgOwn", msgOwn);
                            // Required because the activity is started from the application
                            // context, not from an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setClass(context.getApplicationContext(),
                                    NotifActivity.class);
                            Long currentTime = new Date().getTime();
                            // Example: screens at 0 s, 5 s and 12 s give sound, silence, silence,
                            // because each screen resets lastNoticeTime and 12000 - 5000 is under
                            // 10000.
                            if (currentTime - lastNoticeTime > MIN_NOTICE_INTERVAL) {
                                intent.putExtra("needVoice", true);
                            } else {
                                intent.putExtra("needVoice", false);
                            }
                            lastNoticeTime = currentTime;
                            context.getApplicationContext().startActivity(
                                    intent);
                        }
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        android.os.Message m = handler.obtainMessage(100);
        m.obj = message.getFrom().getId();
        // The screen opens one second after the call; the sender id travels as the message object
        // and becomes the msgOwn extra.
        handler.sendMessageDelayed(m, 1000);
    }
}
