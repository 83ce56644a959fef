/*
 * Stores one boolean per user and function in the FunctionSetSP preference store. Both public
 * methods go through getTraceOpenKey, which joins the user id, "save" and the function id; for
 * example, user 12 and function 5 give the key 12save5.
 */
package com.eltetec.functions.set;

import android.content.Context;

import com.eltetec.utils.sputil.AbstractSPUtil;

public class FunctionSetSP extends AbstractSPUtil {
	private String key_save;
	private String getTraceOpenKey(String functionId)
	{
		// the key depends on functionId, so it is built for every call
		key_save = new StringBuffer().append(application.getUserPreference().getUserId()).append("save").append(functionId).toString();
		return key_save;
	}
    
    public FunctionSetSP(Context context) {
        super(context, "FunctionSetSP");
    }
    
    public boolean checkFunctionState(String functionId){
        // A function that was never saved for this user reads as true.
        return getBoolean(getTraceOpenKey(functionId), true);
    }
    
    public void saveFunctionState(String functionId, boolean state){
    	setBoolean(getTraceOpenKey(functionId), state);
    }
}
