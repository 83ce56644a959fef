package com.eltetec.chat.bpmchat.ui.view;

/**
 * 编辑视类型
 */

public enum EditViewType {
	

	/**
	 * Values are passed by name through the intent and read back with valueOf, so renaming one
	 * breaks callers.
	 */
	bmpCreate,//新建审批单据
	
	bpmDetialEdit,//更新编辑流程明细详情
	
	bpmHandle,//审批处理
	
	bpmModify,//标准流程更新（可编辑）
	
	bpmShow,//标准流程查看
	
	ctTask,//任务处理
	
	
}
