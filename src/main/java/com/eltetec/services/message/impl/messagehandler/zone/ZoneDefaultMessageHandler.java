/*
 * Handles type-0 messages whose component id is exactly "zone" and whose business type is 1 or 2.
 * It reuses the single-chat base class for saving. Incoming messages are saved as received; for
 * business type 2 the message id is also persisted as a ZoneHisMsgIds record with false.
 * Synchronized copies are saved as outgoing with SentToServer status. The outgoing path saves
 * nothing and returns false.
 */
package com.eltetec.services.message.impl.messagehandler.zone;

import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.db.PersistException;
import com.eltetec.entity.ZoneHisMsgIds;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.services.message.impl.messagehandler.single.AbstractSingleMessageHandler;
import com.eltetec.utils.Logger;

public class ZoneDefaultMessageHandler extends AbstractSingleMessageHandler {

    @Override
    public boolean acceptIncomingMessage(Context context, Message message) {
        return this.accept(message, message.getFrom().getComponentId());
    }

    @Override
    public boolean acceptSynchronizeMessage(Context context, Message message) {
        return this.accept(message, message.getTo().getComponentId());
    }

    @Override
    public boolean acceptOutgoingMessage(Context context, Message message) {
        return this.accept(message, message.getTo().getComponentId());
    }

    /**
     * Uses equals rather than a prefix test, so "zone.x" does not match. Calling equals on the
     * literal also gives false, not an exception, for a null component id.
     */
    private boolean accept(Message message, String componentId) {
        return message != null && message.getMessageType() == 0 && "zone".equals(componentId)
                && (1 == message.getBusinessType() || 2 == message
                .getBusinessType());
    }

    @Override
    public boolean handleIncomingMessage(Context context, Message message) {
        boolean saved = this.saveMessageIfNotExists(context, message, MessageStatus.Received, MessageWay.Incoming);
        // The ZoneHisMsgIds record is written only when the save returns true, so a false save
        // adds no entry.
        if (saved) {
            EltetecApplication application = (EltetecApplication) context.getApplicationContext();
            // A PersistException is logged and swallowed, so the returned value reflects only the
            // save.
            try {
                // Only business type 2 records the id; type 1 is saved and nothing more.
                if (2 == message.getBusinessType()) {
                    application.getEntityManager().persist(new ZoneHisMsgIds(message.getId().toString(), false));
                }
            } catch (PersistException e) {
                Logger.e(e.getMessage(), e);
            }
        }
        return saved;
    }

    @Override
    public boolean handleSynchronizeMessage(Context context, Message message) {
        return this.saveMessageIfNotExists(context, message, MessageStatus.SentToServer, MessageWay.Outgoing);
    }

    @Override
    public boolean handleOutgoingMessage(Context context, Message message) {
        return false;
    }

    /**
     * Incoming zone messages are owned by the sender and outgoing ones by the recipient.
     */
    @Override
    public PeerId getIncomingMessageOwnerByMessage(Message message) {
        return message.getFrom();
    }

    @Override
    public PeerId getOutgoingMessageOwnerByMessage(Message message) {
        return message.getTo();
    }

}
