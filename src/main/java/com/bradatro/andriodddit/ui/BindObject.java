/*
 * String-keyed attribute access, so editors can read and write values without knowing the object's
 * type.
 */
package com.bradatro.andriodddit.ui;

public interface BindObject {
    void setAttribute(String name, Object value);
    Object getAttribute(String name);
}
