/*
 * Callback that receives a field validation error and the controller that reported it.
 */
package com.bradatro.oa.ui.controller;

import com.bradatro.oa.ui.model.FieldValidateError;

public interface OnFieldValidateError {
    void onError(EditorController source, FieldValidateError error);
}
