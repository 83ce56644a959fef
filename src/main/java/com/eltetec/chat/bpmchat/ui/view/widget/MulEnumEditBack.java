package com.eltetec.chat.bpmchat.ui.view.widget;

import com.eltetec.chat.bpmchat.ui.model.impl.EnumDef;

import java.util.List;

/**
 * 枚举对话框接口
 * 
 */
public interface  MulEnumEditBack {
	/**
	 * 
	 * <p>Description: 获取选中的Item的EnumDef</p>
	 * @param enumDef
	 */
	public void finishCheckItems(List<EnumDef> enumDef);
}
