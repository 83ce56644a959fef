package com.eltetec.chat.bpmchat;

import com.eltetec.utils.StringValue;

/**
 * 所有申请的id
 */
public enum BpmDefId {
	/**
	 * 付款
	 */
	@StringValue("付款")
	Pay,
	/**
	 * 借款
	 */
	@StringValue("借款")
	Borrow,
	/**
	 * 出差
	 */
	@StringValue("出差")
	BusiTrav,
	/**
	 * 请假
	 */
	@StringValue("请假")
	Vacation,
	/**
	 * 通用审批
	 */
	@StringValue("通用审批")
	Common,
	/**
	 * 差旅报销
	 */
	@StringValue("差旅报销")
	TravReimburse,
	/**
	 * 费用报销
	 */
	@StringValue("费用报销")
	Reimburse;

}
