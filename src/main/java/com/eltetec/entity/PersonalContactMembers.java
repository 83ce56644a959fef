/*
 * Entity for PERSONAL_CONTACT_MEMBERS rows whose whole key is a PersonalContactMebId; getContactId
 * and getGroupId read through that key.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.CompositeId;
import com.eltetec.db.annotations.Entity;

import java.io.Serializable;

/**
 * 个人联系人圈成员
 */
@Entity(table = "PERSONAL_CONTACT_MEMBERS")
public class PersonalContactMembers implements Serializable {
    public static final String TABLE_NAME="PERSONAL_CONTACT_MEMBERS";

    private PersonalContactMebId contactMebId;

    @CompositeId
    public PersonalContactMebId getContactMebId() {
        return contactMebId;
    }

    public void setContactMebId(PersonalContactMebId contactMebId) {
        this.contactMebId = contactMebId;
    }

    /**
     * Returns null instead of throwing when no key is set, otherwise the key's contact id, which
     * may itself be null. getGroupId works the same way.
     */
    public Long getContactId() {
        return contactMebId == null ? null : contactMebId.getContactId();
    }

    public Long getGroupId() {
        return contactMebId == null ? null : contactMebId.getGroupId();
    }
}
