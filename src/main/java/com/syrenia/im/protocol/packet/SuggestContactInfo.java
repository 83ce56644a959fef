/*
 * Holds a suggested contact's user id, nickname and phone, and reads or writes arrays of them: a
 * count written with writeShort, then each contact's three strings in order. decodeContacts reads
 * the count and decodes that many fresh instances through decode.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

import java.util.ArrayList;
import java.util.List;

public class SuggestContactInfo {
    private String userId;
    private String nickName;
    private String mobilePhone;

    public static void encodeContacts(PacketBuffer buffer, SuggestContactInfo[] contacts) throws ProtocolException {
        // The count comes first so decodeContacts knows how many entries follow; an empty array
        // writes just the count 0 and decodes back to a zero-length array.
        buffer.writeShort(contacts.length);
        for (SuggestContactInfo contact : contacts) {
            contact.encode(buffer);
        }
    }

    public static SuggestContactInfo[] decodeContacts(PacketBuffer buffer) throws ProtocolException {
        int len = buffer.getShort();
        List<SuggestContactInfo> list = new ArrayList<SuggestContactInfo>();
        for (int i = 0; i < len; i++) {
            SuggestContactInfo contact = new SuggestContactInfo();
            contact.decode(buffer);
            list.add(contact);
        }
        return list.toArray(new SuggestContactInfo[list.size()]);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void encode(PacketBuffer buffer) throws ProtocolException {
        buffer.writeString(userId);
        // A null nickname or phone is written as an empty string, so after a round trip it comes
        // back as "" rather than null; userId is passed through as is.
        buffer.writeString(nickName == null ? "" : nickName);
        buffer.writeString(mobilePhone == null ? "" : mobilePhone);
    }

    public void decode(PacketBuffer buffer) throws ProtocolException {
        userId=buffer.getString();
        nickName=buffer.getString();
        mobilePhone=buffer.getString();
    }
}
