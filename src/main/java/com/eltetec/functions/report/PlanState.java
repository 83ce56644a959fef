/*
 * Lists the states a plan can be in; getPlanStateC maps each state to its Chinese display label.
 */
package com.eltetec.functions.report;

/**
 * 
 * 计划状态
 */
public enum PlanState {

	/** 作废 */
	CANCELED,
	
	/** 完成 */
	FINISHED,
	
	/** 改期 */
	RESCHEDULED,
	
	/** 未完成 */
	NORMAL;
	
	public static String getPlanStateC(PlanState state){
		String result = "";
		
		switch (state) {
		case CANCELED:
			result = "已取消";
			break;
		case FINISHED:
			result = "已完成";
			break;
		case RESCHEDULED:
			result = "已改期";
			break;
		case NORMAL:
			result = "未完成";
			break;
		default:
			break;
		}
		
		return result;
	}
	
}
