/*
 * Validation result holding an optional model-level message and the failed fields; a null field
 * array becomes an empty one, so callers can iterate without a null check.
 */
package com.bradatro.oa.ui.model;

import java.io.Serializable;

public class ModelValidateError implements Serializable {
    private String errorMsg;
    private FieldValidateError[] fieldValidateErrors;

    public ModelValidateError(String errorMsg, FieldValidateError[] fieldValidateErrors) {
        this.errorMsg = errorMsg;
        this.fieldValidateErrors = fieldValidateErrors;
        if (this.fieldValidateErrors == null) {
            this.fieldValidateErrors = new FieldValidateError[0];
        }
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public FieldValidateError[] getFieldValidateErrors() {
        return fieldValidateErrors;
    }
}
