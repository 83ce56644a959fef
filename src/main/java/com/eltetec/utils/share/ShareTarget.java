/*
 * Lists the destinations a user can pick in the share dialog, each with its display label attached
 * through StringValue.
 */
package com.eltetec.utils.share;

import com.eltetec.utils.StringValue;

public enum ShareTarget {
	@StringValue("选择发送给我的好友") chat,
	@StringValue("分享到我的随时记") freetip,
	@StringValue("分享到管信空间") zone
}
