/*
 * Value object keying a permission by four strings: instance, web app, function and account, each
 * getter annotated with its column (INSTANCE_ID, APP_ID, FUN_ID, ACCOUNT_ID). equals and hashCode
 * both use all four fields, so two ids match only when every part matches, and the ids work as map
 * or set keys.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;

public class InterEntPermissionId {
    /**
     * Arguments go in field order: instance, web app, function, account.
     */
    public InterEntPermissionId(String instanceId, String webAppId, String functionId, String accountId) {
        this.instanceId = instanceId;
        this.webAppId = webAppId;
        this.functionId = functionId;
        this.accountId = accountId;
    }

    public InterEntPermissionId() {
    }

    /**
     * 组织服务号
     */
    private String instanceId;

    /**
     * 应用程序的编号
     */
    private String webAppId;

    /**
     * 应用中的功能的编号
     */
    private String functionId;

    /**
     * 用户账号的编号
     */
    private String accountId;

    @Column("INSTANCE_ID")
    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    @Column("APP_ID")
    public String getWebAppId() {
        return webAppId;
    }

    public void setWebAppId(String webAppId) {
        this.webAppId = webAppId;
    }

    @Column("FUN_ID")
    public String getFunctionId() {
        return functionId;
    }

    public void setFunctionId(String functionId) {
        this.functionId = functionId;
    }

    @Column("ACCOUNT_ID")
    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * Compares with String.equals called on this object's fields, so each of the receiver's four
     * fields must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InterEntPermissionId)) return false;

        InterEntPermissionId that = (InterEntPermissionId) o;

        if (!accountId.equals(that.accountId)) return false;
        if (!functionId.equals(that.functionId)) return false;
        if (!instanceId.equals(that.instanceId)) return false;
        if (!webAppId.equals(that.webAppId)) return false;

        return true;
    }

    /**
     * Folds the hashes with multiplier 31 into h(instance)*29791 + h(webApp)*961 + h(function)*31
     * + h(account), wrapping on int overflow. Like equals, it needs all four fields to be
     * non-null.
     */
    @Override
    public int hashCode() {
        int result = instanceId.hashCode();
        result = 31 * result + webAppId.hashCode();
        result = 31 * result + functionId.hashCode();
        result = 31 * result + accountId.hashCode();
        return result;
    }
}
