/*
 * Kind of daily-report entry: C is a created customer and F is a follow-up.
 */
package com.eltetec.functions.business;

public enum BusinessDailyPaperType {
	C,         //是创建的客户
	F        //是跟进
}
