/*
 * Note kinds; updateTtxt sends the note's constant name as "type".
 */
package com.eltetec.functions.recordtime;

/***
 * 描述：记时类型
 */
public enum RecordTimeType {
	TEXT,IMAGE,VOICE,FILE,LINK
	
}
