/*
 * Maps one row of the CONTACT_ICON table per IM number, holding a locCrc string, a photo URL and a
 * ContactIconState. Each getter is annotated with a column constant declared at the end of the
 * class.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;
import com.eltetec.icon.ContactIconState;

@Entity(table = ContactIcon.TABLE_NAME)
public class ContactIcon {

    public static final String TABLE_NAME = "CONTACT_ICON";

    /**
     * Key column, so there is at most one icon row per IM number.
     */
    private String imNumber;
    /**
     * Kept as a String rather than a numeric type.
     */
    private String locCrc;
    private String photoUrl;
    private ContactIconState state;

    @Id(value = IM_NUMBER)
    public String getImNumber() {
        return imNumber;
    }

    @Column(value = LOC_CRC)
    public String getLocCrc() {
        return locCrc;
    }

    @Column(value = PHOTO_URL)
    public String getPhotoUrl() {
        return photoUrl;
    }

    @Column(value = STATE)
    public ContactIconState getState() {
        return state;
    }

    public void setImNumber(String imNumber) {
        this.imNumber = imNumber;
    }

    public void setLocCrc(String locCrc) {
        this.locCrc = locCrc;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setState(ContactIconState state) {
        this.state = state;
    }

    /**
     * IM_NUMBER holds the same column string as the key constant in Contact.
     */
    public static final String IM_NUMBER = "IM_NUMBER";
    public static final String LOC_CRC = "LOC_CRC";
    public static final String PHOTO_URL = "PHOTO_URL";
    public static final String STATE = "STATE";

}
