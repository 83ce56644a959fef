/*
 * Declares one method that supplies a descriptive text.
 */
package com.bradatro.andriodddit.ui;

public interface BeanDetail {
    String getDescription();
}
