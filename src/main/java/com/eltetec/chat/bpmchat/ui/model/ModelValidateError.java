/*
 * Holds a model-level error message with an array of per-field errors. The constructor swaps a
 * null array for an empty one, so callers can loop over it without a null check.
 */
package com.eltetec.chat.bpmchat.ui.model;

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
