package com.eltetec.chat.bpmchat;

/**
 * 流程详细数据模型类型
 */
public enum BpmDetialsType {
	/** 文本 */
	T("bpm_topview_str"),
	/** 人名 */
	U("bpm_topview_user"),
	/** 机构 */
	O("bpm_topview_org"),
	/** 数字 */
	N("bpm_topview_dig"),
	/** 日期 */
	D("bpm_topview_date"),
	/** 状态值 */
	S("bpm_topview_state"),
	/** 详细列表 **/
	L("bpm_topview_detial"),
	/** 布尔值 **/
	B("bpm_topview_bool"),
	/** 其他 */
	H("bpm_topview_other");
	
	
	/**
	 * Holds a drawable resource name, looked up by name; setDrawableName changes it for that
	 * constant app-wide.
	 */
	private String drawableName;
	
	private BpmDetialsType(String drawableName) {
		this.drawableName=drawableName;
	}

	/**
	 * @return the drawableName
	 */
	public String getDrawableName() {
		return drawableName;
	}

	/**
	 * @param drawableName the drawableName to set
	 */
	public void setDrawableName(String drawableName) {
		this.drawableName = drawableName;
	}
}
