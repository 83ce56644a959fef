/*
 * Gives each edit mode a strategy that creates the model from the launching intent, sets the top
 * bar texts, and handles the confirm action. A static map registers one builder per mode at class
 * load. EditViewActivity calls modelCreate, then setTopviewText, and calls handle when the user
 * confirms and the required fields are filled.
 */
package com.bradatro.oa.ui.view.activity;

import android.content.Intent;
import android.widget.TextView;

import com.bradatro.oa.ui.model.Model;
import com.bradatro.oa.ui.view.EditViewType;
import com.bradatro.oa.ui.view.activity.builders.CreateBpmActivityBuilder;
import com.bradatro.oa.ui.view.activity.builders.DetialsUpdateBpmActivityBuilder;
import com.bradatro.oa.ui.view.activity.builders.HandleBpmActivityBuilder;
import com.bradatro.oa.ui.view.activity.builders.ShowBpmActivityBuilder;
import com.bradatro.oa.ui.view.activity.builders.UpdateBpmActivityBuilder;

import java.util.HashMap;
import java.util.Map;

public abstract class ActivityBuilder {

    /**
     * Public and mutable, so entries can be replaced at run time. Each instance is shared by every
     * activity of its mode, so any state it holds outlives a single screen.
     */
    public static Map<EditViewType, ActivityBuilder> builders = new HashMap<>();
    static {
        builders.put(EditViewType.bmpCreate, new CreateBpmActivityBuilder());
        builders.put(EditViewType.bpmDetialEdit, new DetialsUpdateBpmActivityBuilder());
        builders.put(EditViewType.bpmHandle, new HandleBpmActivityBuilder());
        builders.put(EditViewType.bpmModify, new UpdateBpmActivityBuilder());
        builders.put(EditViewType.bpmShow, new ShowBpmActivityBuilder());
    }

    /**
     * Returns null for a null mode or a mode with no entry; EditViewActivity then closes.
     */
    public static ActivityBuilder createHandler(EditViewType editViewType){
        return builders.get(editViewType);
    }

    protected abstract void handle(Model model);

    protected abstract Model modelCreate(EditViewActivity activity, Intent intent);

    protected abstract void setTopviewText(TextView topName, TextView btnOk);

}
