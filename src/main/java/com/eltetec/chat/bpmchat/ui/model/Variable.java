/*
 * Value source that computes its value from an Android Context and reports its DataType.
 */
package com.eltetec.chat.bpmchat.ui.model;

import android.content.Context;

public interface Variable {
  public Object getValue(Context ctx);

  public DataType getDataType();
}
