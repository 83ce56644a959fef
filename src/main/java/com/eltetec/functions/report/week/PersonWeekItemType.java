/*
 * Two weekly item kinds, passed between screens and the server by constant name.
 */
package com.eltetec.functions.report.week;

public enum PersonWeekItemType {
	Plan/** 计划 **/
	, Report /** 汇报 **/
}
