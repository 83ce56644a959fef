/*
 * Serializable composite key that pairs a Long group id with a Long contact id, mapped to GROUP_ID
 * and CONTACT_ID.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;

import java.io.Serializable;

public class PersonalContactMebId implements Serializable {
    private Long groupId;
    private Long contactId;

    public PersonalContactMebId() {
    }

    /**
     * Takes the group id first, then the contact id.
     */
    public PersonalContactMebId(Long groupId, Long contactId) {
        this.contactId = contactId;
        this.groupId = groupId;
    }

    @Column(GROUP_ID)
    public Long getGroupId(){
        return groupId;
    }

    @Column(CONTACT_ID)
    public Long getContactId() {
        return contactId;
    }

    public void setContactId(Long contactId) {
        this.contactId = contactId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    /**
     * These are compile-time constants, so the annotations above can use them even though they are
     * declared later.
     */
    public static final String GROUP_ID = "GROUP_ID";
    public static final String CONTACT_ID = "CONTACT_ID";
}
