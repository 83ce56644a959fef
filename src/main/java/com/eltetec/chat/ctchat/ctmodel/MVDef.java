/*
 * A fixed pair made of a parsed main model definition and its main view definition;
 * CtNodeCreateActivityBuilder only returns one when both parts are non-null.
 */
package com.eltetec.chat.ctchat.ctmodel;

import com.eltetec.chat.bpmchat.ui.model.ModelDef;
import com.eltetec.chat.bpmchat.ui.view.ViewDef;

public class MVDef {
	private ModelDef modelDef;
	private ViewDef viewDef;

	public MVDef(ModelDef modelDef, ViewDef viewDef) {
		this.modelDef = modelDef;
		this.viewDef = viewDef;
	}

	public ModelDef getModelDef() {
		return modelDef;
	}

	public ViewDef getViewDef() {
		return viewDef;
	}
}
