/*
 * Origins of a new-friend entry, each annotated with the label shown for it.
 */
package com.eltetec.functions.newfriend;

import com.eltetec.utils.StringValue;

public enum NewFriendIncomingType {
	@StringValue("申请加入群")
	applyGroup, @StringValue("手机通讯录")
	mobilePhone, @StringValue("申请成为你的好友")
	incoming, @StringValue("等待对方同意")
	outgoing
}
