/*
 * Serializable two-part key of instance id and app id, mapped to INSTANCE_ID and APP_ID by @Column
 * on its getters, with value-based equals and hashCode.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;

import java.io.Serializable;

public class WebAppId implements Serializable{

    private String instanceId;
    private String appId;

    public WebAppId(String instanceId, String appId){
        this.instanceId=instanceId;
        this.appId=appId;
    }

    public WebAppId(){}

    /**
     * Both fields of this object must be non-null, or a NullPointerException is thrown; fields are
     * compared app id first, then instance id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WebAppId)) return false;

        WebAppId webAppId = (WebAppId) o;

        if (!appId.equals(webAppId.appId)) return false;
        if (!instanceId.equals(webAppId.instanceId)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = instanceId.hashCode();
        result = 31 * result + appId.hashCode();
        return result;
    }
    @Column("INSTANCE_ID")
    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
    @Column("APP_ID")
    public String getAppId() {
        return appId;
    }
}
