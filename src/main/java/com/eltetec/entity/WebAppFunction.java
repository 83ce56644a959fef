/*
 * Describes one row of the WEB_APP_FUN table. Column names are public constants, and each mapped
 * getter carries an @Column annotation naming its column, so the mapping is declared on getters,
 * not on fields. The key is not one column but the WebAppFunctionId returned by the @CompositeId
 * getter, whose own getters map INSTANCE_ID, APP_ID and FUN_ID.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.CompositeId;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.UserAware;

@Entity(table = WebAppFunction.TABLE_NAME)
@UserAware(false)
public class WebAppFunction {
    public static final String TABLE_NAME = "WEB_APP_FUN";


    /**
     * No getter here uses APP_ID, FUN_ID or INSTANCE_ID; WebAppFunctionId's getters refer to them
     * for the three key columns.
     */
    public static final String APP_ID = "APP_ID";
    public static final String FUN_ID = "FUN_ID";
    public static final String INSTANCE_ID = "INSTANCE_ID";
    public static final String FUN_NAME = "FUN_NAME";
    public static final String ICON = "ICON";
    public static final String URL = "URL";
    public static final String LAUNCH_OPTIONS = "LAUNCH_OPTIONS";
    public static final String INTER_ENT = "INTER_ENT";

    private WebAppFunctionId id;
    private String icon;
    private String url;
    private String launchOptions;

    /**
     * Boxed, so a null INTER_ENT stays distinct from false; a caller that unboxes getInterEnt must
     * check for null first.
     */
    private Boolean interEnt;

    private String functionName;

    @CompositeId
    public WebAppFunctionId getId() {
        return id;
    }

    public void setId(WebAppFunctionId id) {
        this.id = id;
    }

    @Column(FUN_NAME)
    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    @Column(ICON)
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Column(URL)
        public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    @Column(LAUNCH_OPTIONS)
    public String getLaunchOptions() {
        return launchOptions;
    }

    public void setLaunchOptions(String launchOptions) {
        this.launchOptions = launchOptions;
    }

    @Column(INTER_ENT)
    public Boolean getInterEnt() {
        return interEnt;
    }

    public void setInterEnt(Boolean interEnt) {
        this.interEnt = interEnt;
    }
}
