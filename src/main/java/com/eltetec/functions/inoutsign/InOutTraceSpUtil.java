/*
 * Keeps a per-user on/off flag in the "INOUT_TRACE" preferences. The key is the user id plus
 * "TRACE_OPNE", so users of one device do not share the flag.
 */
package com.eltetec.functions.inoutsign;

import android.content.Context;

import com.eltetec.utils.sputil.AbstractSPUtil;

public class InOutTraceSpUtil extends AbstractSPUtil {

	public InOutTraceSpUtil(Context context) {
		super(context, "INOUT_TRACE");
	}

	private String key_open;

	private String getTraceOpenKey() {
		// The key is cached on first use, so this instance keeps the first user's key.
		if (key_open == null) {
			key_open = new StringBuffer().append(application.getUserPreference().getUserId()).append("TRACE_OPNE").toString();
		}
		return key_open;
	}

	public boolean inOutTraceopen() {
		return getBoolean(getTraceOpenKey(), false);
	}

	public void update(boolean value) {
		setBoolean(getTraceOpenKey(), value);
	}
}
