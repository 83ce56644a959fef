/*
 * A version-3 embedded packet with ID 6 that holds a user's mobile number, a company-account flag,
 * five company account fields and a UserFunctions list, filled and read by
 * UserSessionPacketExtensionCodec. It has no older or newer version. deepCopy returns a new
 * instance in which only userFunctions is rebuilt, through UserFunctions.copy, while the string
 * fields are shared references.
 */
package com.syrenia.im.protocol.v2.packets.ext.v3;

import com.syrenia.im.protocol.v2.EmbedPacket;

public class UserSessionPacketExtension implements EmbedPacket {

    public static final int ID = 6;

    /**
     * Declared first, but the codec writes and reads it last of the five company fields.
     */
    private String companyName;
    private String mobile;
    /**
     * When false, the codec neither writes nor reads the five company fields, so they keep
     * whatever values they had, which are null on a newly built packet.
     */
    private boolean enableCompanyAccount;
    private String companyAccountId;
    private String companyAccountDomain;
    private String companyUserId;
    private String companyUserName;
    /**
     * Starts null; the codec's encode and deepCopy call into it, so it must be set before either
     * runs (the codec's decode sets a fresh one).
     */
    private UserFunctions userFunctions;

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isEnableCompanyAccount() {
        return enableCompanyAccount;
    }

    public void setEnableCompanyAccount(boolean enableCompanyAccount) {
        this.enableCompanyAccount = enableCompanyAccount;
    }

    public String getCompanyAccountId() {
        return companyAccountId;
    }

    public void setCompanyAccountId(String companyAccountId) {
        this.companyAccountId = companyAccountId;
    }

    public String getCompanyAccountDomain() {
        return companyAccountDomain;
    }

    public void setCompanyAccountDomain(String companyAccountDomain) {
        this.companyAccountDomain = companyAccountDomain;
    }

    public String getCompanyUserName() {
        return companyUserName;
    }

    public void setCompanyUserName(String companyUserName) {
        this.companyUserName = companyUserName;
    }

    public String getCompanyUserId() {
        return companyUserId;
    }

    public void setCompanyUserId(String companyUserId) {
        this.companyUserId = companyUserId;
    }

    public UserFunctions getUserFunctions() {
        return userFunctions;
    }

    public void setUserFunctions(UserFunctions userFunctions) {
        this.userFunctions = userFunctions;
    }

    @Override
    public int getPacketVersion() {
        return 3;
    }

    /**
     * Both version links return null, so there is no conversion to another version of this
     * extension.
     */
    @Override
    public EmbedPacket previousVersion() {
        return null;
    }

    @Override
    public EmbedPacket nextVersion() {
        return null;
    }

    @Override
    public EmbedPacket deepCopy() {
        UserSessionPacketExtension copy = new UserSessionPacketExtension();
        copy.companyAccountDomain = this.companyAccountDomain;
        copy.companyAccountId = this.companyAccountId;
        copy.companyName = this.companyName;
        copy.companyUserId = this.companyUserId;
        copy.companyUserName = this.companyUserName;
        copy.enableCompanyAccount = this.enableCompanyAccount;
        copy.mobile = this.mobile;
        // The only field given its own new object, with a new array and new entries, so later
        // changes to the copy's functions leave this instance unchanged.
        copy.userFunctions = this.userFunctions.copy();
        return copy;
    }
}
