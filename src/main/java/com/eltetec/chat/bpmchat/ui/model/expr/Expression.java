/*
 * Expression node that is evaluated against an Android Context and a Model and reports the
 * DataType of its result.
 */
package com.eltetec.chat.bpmchat.ui.model.expr;

import android.content.Context;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.Model;

public interface Expression {
  public Object eval(Context ctx, Model model);

  public DataType getDataType();
}
