/*
 * Version-3 embedded extension that ties a packet to a user and an account through four strings.
 * previousVersion and nextVersion both return null, so this is the only version in its chain.
 * deepCopy is its one piece of behaviour, and the class defines no wire encoding of its own.
 */
package com.syrenia.im.protocol.v2.packets.ext.v3;

import com.syrenia.im.protocol.v2.EmbedPacket;

/**
 * Embedded extension, id 1, that binds a packet to a user of an account.
 */
public class SessionBindExtension implements EmbedPacket {

    public static final int ID = 1;

    private String userId;
    private String userName;
    private String accountId;
    private String userGlobalId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getUserGlobalId() {
        return userGlobalId;
    }

    public void setUserGlobalId(String userGlobalId) {
        this.userGlobalId = userGlobalId;
    }

    @Override
    public int getPacketVersion() {
        return 3;
    }

    /**
     * Null in both directions means there is no other version of this extension to convert to or
     * from.
     */
    @Override
    public EmbedPacket previousVersion() {
        return null;
    }

    @Override
    public EmbedPacket nextVersion() {
        return null;
    }

    /**
     * Copies each field into a new instance. The copy shares the same String objects, which is
     * enough because Java strings are immutable. The result can then be changed through its
     * setters without affecting the original.
     */
    @Override
    public EmbedPacket deepCopy() {
        SessionBindExtension copy = new SessionBindExtension();
        copy.userId = userId;
        copy.userName = userName;
        copy.accountId = accountId;
        copy.userGlobalId = userGlobalId;
        return copy;
    }
}
