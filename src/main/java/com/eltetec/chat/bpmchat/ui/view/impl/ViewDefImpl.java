/*
 * Pairs a view id with its edit item definitions, both set once in the constructor; getItemDefs
 * returns the stored array itself, so callers share that one array.
 */
package com.eltetec.chat.bpmchat.ui.view.impl;

import com.eltetec.chat.bpmchat.ui.view.EditItemDef;
import com.eltetec.chat.bpmchat.ui.view.ViewDef;

import java.io.Serializable;

public class ViewDefImpl implements ViewDef,Serializable{

	private String id;
	private EditItemDef[] editItemDefs;
	
	
	public ViewDefImpl(String id, EditItemDef[] editItemDefs) {
		super();
		this.id = id;
		this.editItemDefs = editItemDefs;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public EditItemDef[] getItemDefs() {
		return editItemDefs;
	}

}
