/*
 * Describes an entity's id: the id property name, whether it is composite, the id class and the
 * property maps it covers. All four are fixed in the constructor, and there are no setters.
 */
package com.eltetec.db.profile;

/**
 * 实体的Id描述
 * 
 */
public class IdProfile {

    private String idPropertyName;
    private boolean composite;
    private Class<?> idClass;
    private PropertyMap[] idProperties;

    public IdProfile(String name, boolean composite, Class<?> idClass,
            PropertyMap[] idProperties) {
        this.idPropertyName = name;
        this.composite = composite;
        this.idClass = idClass;
        // Keeps the caller's array itself, so later changes to that array show through
        // getIdProperties.
        this.idProperties = idProperties;
    }

    public String getIdPropertyName() {
        return idPropertyName;
    }

    public boolean isComposite() {
        return composite;
    }

    public Class<?> getIdClass() {
        return idClass;
    }

    public PropertyMap[] getIdProperties() {
        return idProperties;
    }

}
