/*
 * Describes one editable field: the attribute name it reads and writes, the label shown beside its
 * editor, the prototype that builds the editor view, and whether the field starts in the hidden
 * optional area.
 */
package com.bradatro.andriodddit.ui;

import java.io.Serializable;

public class Binding implements Serializable{
    /**
     * Defaults to true, so the three-argument constructor yields an optional field. EditActivity
     * sets it to false once the bound object has a value for the field, and that change stays on
     * this Binding instance.
     */
    private boolean optional=true;
    private String description;
    private String name;
    private Prototype prototype;


    public Binding(String name, String description, Prototype prototype) {
        this.description = description;
        this.name = name;
        this.prototype = prototype;
    }

    public Binding(String name, String description, Prototype prototype,boolean optional) {
        this.description = description;
        this.name = name;
        this.optional = optional;
        this.prototype = prototype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Prototype getPrototype() {
        return prototype;
    }

    public void setPrototype(Prototype prototype) {
        this.prototype = prototype;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }
}
