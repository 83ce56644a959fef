/*
 * Numeric command ids for IM commands. The command id comes from each constant's @IntegerValue,
 * not its ordinal, when DefaultCommandCall or AccountCommandCall builds a Command through
 * ImUtils.getEnumFieldIntegerValue. The ids are unique except that exitGroup and
 * remove_Group_Member both carry 204, so either constant sends the same id.
 */
package com.eltetec.utils.invoke;

import com.eltetec.utils.IntegerValue;

@SuppressWarnings("unused")
public enum CmdId {
	@IntegerValue(219) refresh_Contact_And_Groups,

	@IntegerValue(209) remove_Contact,

	@IntegerValue(207) update_Contact_Remark,

	@IntegerValue(104) download_icon,

	@IntegerValue(208) update_Nick_Name,

	@IntegerValue(102) upload_Icon,

	@IntegerValue(202) create_Group,

	@IntegerValue(211) update_Group,

	@IntegerValue(212) remove_Group,

	@IntegerValue(203) add_Member,

	@IntegerValue(204) remove_Group_Member,

	@IntegerValue(210) update_Group_Member_Remark,

	@IntegerValue(206) get_Contact,

	@IntegerValue(200) add_Contact,

	@IntegerValue(201) accept_Contact,

	@IntegerValue(205) match_Contact,

	@IntegerValue(150) upload_Geo_Trace_Log,

	// 查找好友标志
	@IntegerValue(105) findFriendSign,

	// 更新个人信息可见性
	@IntegerValue(216) updatMyInfoVisibili,

	// 更新好友信息可见性
	@IntegerValue(217) updatContactInfoVisibili,

	@IntegerValue(100) getWebAppInfo,
	//申请加入群
	@IntegerValue(221) applyJoinGroup,
	//同意加入群
	@IntegerValue(222) agreeJoinGroup,
	//退群
	@IntegerValue(204) exitGroup
	
}
