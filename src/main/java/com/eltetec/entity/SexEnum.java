/*
 * Two sexes, each tagged with a display string through @StringValue.
 */
package com.eltetec.entity;

import com.eltetec.utils.StringValue;

public enum SexEnum {
	
	/** 男 */
	@StringValue("男")
	Male,
	
	/**	女*/
	@StringValue("女")
	Female,
	;
}
