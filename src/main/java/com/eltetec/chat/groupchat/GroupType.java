/*
 * Group kinds; their names are matched against the stored TYPE column.
 */
package com.eltetec.chat.groupchat;

import com.eltetec.utils.StringValue;

public enum GroupType {    
							
	@StringValue("部门")D, 
	@StringValue("公司群")E, 
	@StringValue("个人群")P;
}
