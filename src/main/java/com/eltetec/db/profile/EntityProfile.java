/*
 * Holds the mapping metadata for one entity type: its table name, column names, id description and
 * property maps. Each value is set through a plain setter and read back through a getter. Nothing
 * is checked or derived here, so whatever builds a profile must fill it before readers use it.
 */
package com.eltetec.db.profile;

/**
 * 实体映射元数据
 * 
 */
public class EntityProfile {

    private String[] columns;
    private IdProfile idProfile;
    private PropertyMap[] propertyMaps;
    private String tableName;
    /**
     * Starts as true and stays true unless setUserAware(false) is called.
     */
    private boolean userAware = true;

    public boolean isUserAware() {
        return userAware;
    }

    public void setUserAware(boolean userAware) {
        this.userAware = userAware;
    }

    public IdProfile getIdProfile() {
        return idProfile;
    }

    public void setIdProfile(IdProfile idProfile) {
        this.idProfile = idProfile;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * 获取表名
     * 
     * @return
     */
    public String getTableName() {
        return tableName;
    }

    public void setPropertyMaps(PropertyMap[] propertyMaps) {
        this.propertyMaps = propertyMaps;
    }

    public PropertyMap[] getPropertyMaps() {
        return propertyMaps;
    }

    public void setColumns(String[] columns) {
        this.columns = columns;
    }

    public String[] getColumns() {
        return columns;
    }

}
