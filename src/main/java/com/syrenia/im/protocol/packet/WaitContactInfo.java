/*
 * Describes a pending contact request between a requesting user and a target user, each with an
 * id, nickname, phone and photo, plus a remark on the requesting side. encode writes the requester
 * block and then the target block, and decode reads them in the same order field for field, so any
 * added field must go into both methods at the same position.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

public class WaitContactInfo {
    private String requestUser;
    private String requestNickName;
    private byte[] requestPhoto;
    private String requestMobilePhone;
    private String toUser;
    private String toNickName;
    private byte[] toPhoto;
    private String toMobilePhone;

    /**
     * Only the requesting side has a remark; on the wire it sits after the requester's phone and
     * before the requester's photo.
     */
    private String requestRemark;

    public String getRequestRemark() {
        return requestRemark;
    }

    public void setRequestRemark(String requestRemark) {
        this.requestRemark = requestRemark;
    }

    public String getRequestUser() {
        return requestUser;
    }

    public void setRequestUser(String requestUser) {
        this.requestUser = requestUser;
    }

    public String getRequestNickName() {
        return requestNickName;
    }

    public void setRequestNickName(String requestNickName) {
        this.requestNickName = requestNickName;
    }

    public byte[] getRequestPhoto() {
        return requestPhoto;
    }

    public void setRequestPhoto(byte[] requestPhoto) {
        this.requestPhoto = requestPhoto;
    }

    public String getRequestMobilePhone() {
        return requestMobilePhone;
    }

    public void setRequestMobilePhone(String requestMobilePhone) {
        this.requestMobilePhone = requestMobilePhone;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public String getToNickName() {
        return toNickName;
    }

    public void setToNickName(String toNickName) {
        this.toNickName = toNickName;
    }

    public byte[] getToPhoto() {
        return toPhoto;
    }

    public void setToPhoto(byte[] toPhoto) {
        this.toPhoto = toPhoto;
    }

    public String getToMobilePhone() {
        return toMobilePhone;
    }

    public void setToMobilePhone(String toMobilePhone) {
        this.toMobilePhone = toMobilePhone;
    }

    public void encode(PacketBuffer buffer) throws ProtocolException {
        buffer.writeString(requestUser);
        // Null optional strings become empty strings, while requestUser and toUser are written as
        // given.
        buffer.writeString(requestNickName == null ? "" : requestNickName);
        buffer.writeString(requestMobilePhone == null ? "" : requestMobilePhone);
        buffer.writeString(requestRemark == null ? "" : requestRemark);

        // A missing photo is sent as a zero-length prefixed block, so the decoder still finds the
        // length it expects before toUser.
        if (requestPhoto == null) {
            buffer.writePrefixedBytes(new byte[0]);
        } else {
            buffer.writePrefixedBytes(requestPhoto);
        }

        // The target block starts here and mirrors the requester block, but it has no remark.
        buffer.writeString(toUser);
        buffer.writeString(toNickName == null ? "" : toNickName);
        buffer.writeString(toMobilePhone == null ? "" : toMobilePhone);
        if (toPhoto == null) {
            buffer.writePrefixedBytes(new byte[0]);
        } else {
            buffer.writePrefixedBytes(toPhoto);
        }
    }

    public void decode(PacketBuffer buffer) throws ProtocolException {
        requestUser = buffer.getString();
        requestNickName = buffer.getString();
        requestMobilePhone = buffer.getString();
        requestRemark = buffer.getString();
        requestPhoto = buffer.getPrefixedBytes();

        toUser = buffer.getString();
        toNickName = buffer.getString();
        toMobilePhone = buffer.getString();
        toPhoto = buffer.getPrefixedBytes();

        // Empty photos are mapped back to null only after every field is read, so a null photo and
        // a zero-length photo both decode as null without disturbing the read order.
        if (requestPhoto.length == 0) {
            requestPhoto = null;
        }

        if (toPhoto.length == 0) {
            toPhoto = null;
        }
    }
}
