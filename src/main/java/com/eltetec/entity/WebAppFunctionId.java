/*
 * Composite key for WebAppFunction rows, made of instance, app and function ids, each mapped to a
 * column constant declared on WebAppFunction. equals and hashCode compare all three values, so the
 * key can serve in hashed collections.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;

public class WebAppFunctionId {
    private String instanceId;
    private String webAppId;
    private String functionId;

    public WebAppFunctionId(String instanceId, String webAppId, String functionId) {
        this.instanceId = instanceId;
        this.webAppId = webAppId;
        this.functionId = functionId;
    }

    /**
     * Leaves every field null, so all three setters must run before equals or hashCode is used.
     */
    public WebAppFunctionId(){}

    @Column(WebAppFunction.INSTANCE_ID)
    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    @Column(WebAppFunction.APP_ID)
    public String getWebAppId() {
        return webAppId;
    }

    public void setWebAppId(String webAppId) {
        this.webAppId = webAppId;
    }

    @Column(WebAppFunction.FUN_ID)
    public String getFunctionId() {
        return functionId;
    }

    public void setFunctionId(String functionId) {
        this.functionId = functionId;
    }

    /**
     * This object's three fields must be non-null, or a NullPointerException is thrown; a null
     * field in the other object only makes the result false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WebAppFunctionId)) return false;

        WebAppFunctionId that = (WebAppFunctionId) o;

        if (!functionId.equals(that.functionId)) return false;
        if (!instanceId.equals(that.instanceId)) return false;
        if (!webAppId.equals(that.webAppId)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields in the order instance, app, function with the usual 31 multiplier, so
        // ids that are equal by equals give equal hashes.
        int result = instanceId.hashCode();
        result = 31 * result + webAppId.hashCode();
        result = 31 * result + functionId.hashCode();
        return result;
    }
}
