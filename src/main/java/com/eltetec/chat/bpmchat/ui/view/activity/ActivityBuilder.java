/*
 * Chooses, by EditViewType, the strategy EditViewActivity uses to create its model, write the
 * title bar texts and act on the finished form. Each mapped type has one shared instance in a
 * static table that is filled before first use.
 */
package com.eltetec.chat.bpmchat.ui.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.view.EditViewType;
import com.eltetec.chat.bpmchat.ui.view.activity.builders.CreateBpmActivityBuilder;
import com.eltetec.chat.bpmchat.ui.view.activity.builders.DetialsUpdateBpmActivityBuilder;
import com.eltetec.chat.bpmchat.ui.view.activity.builders.HandleBpmActivityBuilder;
import com.eltetec.chat.bpmchat.ui.view.activity.builders.ShowBpmActivityBuilder;
import com.eltetec.chat.bpmchat.ui.view.activity.builders.UpdateBpmActivityBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * 按编辑类型构建编辑界面的行为
 */

public abstract class ActivityBuilder {
	
	public static Map<EditViewType, ActivityBuilder> builders = new HashMap<EditViewType, ActivityBuilder>(); 
	static{
		builders.put(EditViewType.bmpCreate, new CreateBpmActivityBuilder());
		builders.put(EditViewType.bpmDetialEdit, new DetialsUpdateBpmActivityBuilder());	
		builders.put(EditViewType.bpmHandle, new HandleBpmActivityBuilder());		
		builders.put(EditViewType.bpmModify, new UpdateBpmActivityBuilder());
		builders.put(EditViewType.bpmShow, new ShowBpmActivityBuilder());
	}

	/**
	 * Returns null for ctTask, which has no entry, and EditViewActivity then finishes.
	 */
	public static ActivityBuilder createHandler(EditViewType editViewType)
	{
		return builders.get(editViewType);
	}
	
	/**
	 * EditViewActivity calls this first in onCreate; a null model makes the activity finish.
	 */
	protected abstract Model modelCreate(Activity activity, Intent intent);
	
	protected abstract void setTopviewText(TextView centerText, TextView rightText);
	
	/**
	 * Runs only after the finish button's nullability and validity checks pass.
	 */
	protected abstract void handle(Model model);
	
	
}
