/*
 * Read-only, serializable record of one failed field check: field ID, field name and message.
 * ModelFieldDef.validate and Model.setProperty return it, and Model.validate gathers several into
 * a ModelValidateError.
 */
package com.eltetec.chat.bpmchat.ui.model;

import java.io.Serializable;

public class FieldValidateError implements Serializable {
    private String fieldId;
    private String fieldName;
    private String errorMsg;

    public FieldValidateError(String fieldId, String fieldName, String errorMsg) {
        this.fieldId = fieldId;
        this.fieldName = fieldName;
        this.errorMsg = errorMsg;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
