/*
 * Maps each DoFunctionReturnDataType to one shared builder instance; a caller looks up a builder,
 * turns a JSON string into data with formJson, then passes that result to initView, which sets it
 * as the activity's screen content.
 */
package com.eltetec.chat.ctchat.dofunction;

import android.app.Activity;

import com.eltetec.chat.ctchat.ctmodel.DoFunctionReturnDataType;

import java.util.HashMap;
import java.util.Map;

public abstract class DoFunctionBuilder {

    public static Map<DoFunctionReturnDataType, DoFunctionBuilder> builders = new HashMap<>();

    static {
        builders.put(DoFunctionReturnDataType.List, new ListDoFunctionBuilder());
        builders.put(DoFunctionReturnDataType.Users, new UsersDoFunctionBuilder());
        builders.put(DoFunctionReturnDataType.Text, new TextDoFunctionBuilder());
    }

    /**
     * Returns the builder registered in the static map, or null for a type that has no entry, so
     * callers must handle null before calling formJson or initView.
     */
    public static DoFunctionBuilder createBudiler(DoFunctionReturnDataType dataType) {
        DoFunctionBuilder builder = builders.get(dataType);
        return builder;
    }

    public abstract Object formJson(String json);

    public abstract void initView(Activity activity, Object data);
}
