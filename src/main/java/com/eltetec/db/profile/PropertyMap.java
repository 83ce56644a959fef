/*
 * Read-only after construction: the constructor sets the column name, the property name and the
 * type, and the class offers only getters, none of which check for null.
 */
package com.eltetec.db.profile;

/**
 * One mapped property of an entity: its column, its bean property name and its type.
 */
public class PropertyMap {
    private String columnName;
    private String propertyName;
    private Class propertyType;

    /**
     * The arguments are stored without checks, so a null passed in here comes back unchanged from
     * the matching getter.
     */
    public PropertyMap(String columnName, String propertyName, Class propertyType) {
        this.columnName = columnName;
        this.propertyName = propertyName;
        this.propertyType = propertyType;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Class getPropertyType() {
        return propertyType;
    }
}
