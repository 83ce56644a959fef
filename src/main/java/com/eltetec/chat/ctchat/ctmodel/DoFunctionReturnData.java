/*
 * Carries a DoFunctionReturnDataType and an untyped payload. Both start null and are set
 * separately, so readers cast data to whatever the type calls for.
 */
package com.eltetec.chat.ctchat.ctmodel;

import java.io.Serializable;

/**
 * What a CT function returned: the kind of data, which picks its builder, and the data itself.
 */
public class DoFunctionReturnData implements Serializable {
	private DoFunctionReturnDataType type;
	private Object data;

	public DoFunctionReturnDataType getType() {
		return type;
	}

	public void setType(DoFunctionReturnDataType type) {
		this.type = type;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
