/*
 * Maps a named group to the CONTACT_GROUP table with a Long id as key and a name column. A group
 * can be built empty and filled through setters, or built with both values at once.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;

@Entity(table = ContactGroup.TABLE_NAME)
public class ContactGroup {

    public static final String TABLE_NAME = "CONTACT_GROUP";
    public static final String ID = "ID";
    public static final String NAME = "NAME";

    private Long id; // ID
    private String name; // 组名

    public ContactGroup() {
    }

    /**
     * Assigns both fields as given, and either may be null.
     */
    public ContactGroup(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    @Id(value = ID)
    public Long getId() {
        return id;
    }

    @Column(value = NAME)
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
