/*
 * Lists the editor kinds; EditorObjectBuilder maps each constant to the builder that creates it.
 */
package com.eltetec.chat.bpmchat.ui.view;

import java.io.Serializable;

public enum EditItemType implements Serializable
{
	Label,
	
	Number,
	
	Text,
	
	DropList,
	
	ListModel,
	
	Date,
	
	Employee,
	
	MultiDropList,
	
	Textarea,

	Boolean,
	
	Image,

	Voice,
	SignIn;//考勤签到
}
