/*
 * Handles CT messages of business type 0 or 10 and, on the synchronize path, also records sign-in
 * results. The recording happens when a synchronized type-10 message has attribute 208 equal to
 * the user's own IM number and carries a local message id in attribute 381. In that case the local
 * message is loaded and the remote sign-in id is parsed from the JSON in attribute 220. If the
 * local message has business type 13, a finished ImSign built from its attributes is persisted.
 */
package com.eltetec.services.message.impl.messagehandler.ct;

import android.content.Context;
import android.text.TextUtils;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.entity.ImSign;
import com.eltetec.functions.sign.ImSignStateEnum;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.Logger;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CtChatMessageHandler extends AbstractCtMessageHandler {

    @Override
    public boolean acceptIncomingMessage(Context context, Message message) {
        return accept(message, message.getFrom().getComponentId());
    }

    @Override
    public boolean acceptSynchronizeMessage(Context context, Message message) {
        return accept(message, message.getTo().getComponentId());
    }

    @Override
    public boolean acceptOutgoingMessage(Context context, Message message) {
        return accept(message, message.getTo().getComponentId());
    }

    /**
     * Incoming messages are routed by the sender's component id and other directions by the
     * recipient's. The "ct." prefix keeps them apart from the inter-comp-chat handlers.
     */
    private boolean accept(Message innerMessage, String componentId) {
        // 文字信息和签到信息
        return null != innerMessage && innerMessage.getMessageType() == 1
                && componentId.startsWith("ct.")
                && (0 == innerMessage.getBusinessType()
                ||  10 == innerMessage.getBusinessType());
    }

    @Override
    public boolean handleIncomingMessage(Context context, Message innerMessage) {
        // Incoming messages are only stored and notified. Sign-in recording happens only on the
        // synchronize path.
        boolean isSuccess = saveMessageIfNotExists(context, innerMessage, MessageStatus.Received, MessageWay.Incoming);
        if (isSuccess) {
            showCtNotification(context, innerMessage);
        }
        return isSuccess;
    }

    /**
     *  签到处理 如果是签到信息回执则增加签到记录到DB
     */
    @Override
    public boolean handleSynchronizeMessage(Context context, Message innerMessage) {
        EltetecApplication application = (EltetecApplication) context.getApplicationContext();
        boolean isSuccess = saveMessageIfNotExists(context, innerMessage, MessageStatus.SentToServer, MessageWay.Outgoing);
        // All four conditions must hold. Because equals is called on getMyImNumber's result, a
        // null attribute 208 simply fails the test.
        if (isSuccess && 10 == innerMessage.getBusinessType()
                && application.getContactService().getMyImNumber().equals(innerMessage.getStringAttribute(208))
                && !TextUtils.isEmpty(innerMessage.getStringAttribute(381))) {

            Message locSignMsg = application.getMessageService()
                                            .getMessage(innerMessage.getStringAttribute(381));
            // A missing or unparsable attribute 220 yields null, which skips the insert below.
            Long signRemotId = getSignId(innerMessage.getStringAttribute(220));

            // The local message must have business type 13. For example, a local message of type
            // 10 is ignored even when a valid remote id was parsed.
            if (null != locSignMsg && null != signRemotId && locSignMsg.getBusinessType() == 13) {
                insertSignIn(application, locSignMsg, signRemotId);
            }

        }
        return isSuccess;
    }

    /**
     * Reads values.signIn.signInId from the JSON. For example,
     * {"values":{"signIn":{"signInId":42}}} gives 42. A missing key at any level returns null, and
     * so does a JSONException, such as a signInId that cannot be read as a long, which is
     * swallowed.
     */
    private Long getSignId(String stringAttribute) {
        Long signId = null;
        if (stringAttribute != null) { // 解析签到
            try {
                JSONObject o = new JSONObject(stringAttribute);
                if (o.has("values")
                        && o.getJSONObject("values").has("signIn")) {
                    JSONObject sin = o.getJSONObject("values").getJSONObject("signIn");
                    if (sin.has("signInId")) {
                        signId = sin.getLong("signInId");
                    }
                }
            } catch (JSONException e) {
            }
        }
        return signId;
    }

    @Override
    public boolean handleOutgoingMessage(Context context, Message innerMessage) {
        return saveMessageIfNotExists(context, innerMessage, MessageStatus.Sending, MessageWay.Outgoing);
    }

    @Override
    public PeerId getIncomingMessageOwnerByMessage(Message innerMessage) {
        return innerMessage.getFrom();
    }

    @Override
    public PeerId getOutgoingMessageOwnerByMessage(Message innerMessage) {
        return innerMessage.getTo();
    }

    /**
     * Builds a record only when attribute 333 names an existing file of non-zero length; otherwise
     * nothing is written. Any exception is logged and dropped, so a failure here never changes the
     * result of handleSynchronizeMessage.
     */
    private void insertSignIn(EltetecApplication application, Message innerMessage, Long signRemotId) {
        try {
            String imgPath = innerMessage.getStringAttribute(333);
            if (!TextUtils.isEmpty(imgPath)) { // 保存签到记录
                File file = new File(imgPath);
                if (file.exists() && file.length() != 0) {
                    ImSign sign = new ImSign();
                    sign.setFileSessionId(innerMessage.getStringAttribute(302)); // 文件会话ID
                    // A random UUID serves as the local id, while the id parsed from the JSON is
                    // kept separately as the remote id.
                    sign.setId(UUID.randomUUID().toString());
                    sign.setTime(DateUtil.stringToDate(innerMessage.getStringAttribute(313)));
                    sign.setState(ImSignStateEnum.finish);
                    sign.setRemoteId(signRemotId);
                    sign.setPicPath(innerMessage.getStringAttribute(333)); // 保存图片本地路径
                    sign.setRemark(innerMessage.getStringAttribute(314));
                    sign.setPhotoUploaded(true);
                    sign.setLatitude(innerMessage.getIntAttribute(311));
                    sign.setLongitude(innerMessage.getIntAttribute(312));
                    // The caller has already checked the remote id for null, so this check passes
                    // whenever insertSignIn is reached from handleSynchronizeMessage.
                    if (null != sign.getRemoteId()) {
                        application.getEntityManager().persist(sign);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage(), ex);
        }
    }

}
