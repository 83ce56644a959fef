/*
 * Authentication-failure packet whose body is a single reason byte, with no from/to header.
 * errorType and errorInfo are held only in this object; encodeBody and decodeBody never touch
 * them.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

/**
 * 认证失败 
 *
 */
public class AuthenticateFailed extends Packet {

    public static final int TYPE_AUTHENTICATE_FAILED = 0x01;

    //用户名密码不合法
    public static final int REASON_USER_OR_PASSWORD_VALID = 0x00;

    //登录会话冲突
    public static final int REASON_SESSION_CONFLICT = 0x01;

    //重复登录
    public static final int REASON_DUPLICATE_LOGIN = 0x02;

    //安全认证
    public static final int REASON_SECURITY_CONTROL = 0x03;

    public static final int REASON_OTHER = 0xff;

    private int errorType;

    private Object errorInfo;

    /**
     * Sent with writeByte, a single byte. Every REASON_ constant, including REASON_OTHER at 0xff,
     * fits in that byte.
     */
    private int reason;

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public Object getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(Object errorInfo) {
        this.errorInfo = errorInfo;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    @Override
    public int getPacketType() {
        return TYPE_AUTHENTICATE_FAILED;
    }

    @Override
    public void decodeBody(PacketBuffer buffer) throws ProtocolException {
        // Reads only the reason byte. It must stay in step with encodeBody, which writes only that
        // byte.
        this.reason = buffer.getByte();
    }

    @Override
    public void encodeBody(PacketBuffer buffer) throws ProtocolException {
        buffer.writeByte(reason);
    }
}
