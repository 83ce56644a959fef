/*
 * Holds the EnumDef array behind the drop-down lists and maps a stored value back to the matching
 * entry's id as text.
 */
package com.eltetec.chat.bpmchat.ui.view.widget;

import com.eltetec.chat.bpmchat.ui.model.impl.EnumDef;

/**
 * 枚举下拉列表
 * 
 */
public class DropListModle implements ListItem{
	private EnumDef[] enumDefs;

	public DropListModle(EnumDef[] enumDefs) {
		this.enumDefs = enumDefs;
	}

	/**
	 * 
	 * <p>
	 * Description: 获取DropList
	 * </p>
	 * 
	 * @return EnumDef[]
	 */
	public EnumDef[] getDropList() {
		return enumDefs;
	}
	/* (non-Javadoc)
	 * @see com.eltetec.chat.bpmchat.ui.view.widget.ListItem#getValue(java.lang.Object)
	 */
	@Override
	public Object getValue(Object value) {
		// Returns the first match's id as a string, or null when nothing matches. Value must be
		// non-null, since equals is called on it.
		for(int i=0;i<enumDefs.length;i++) {
			EnumDef def = enumDefs[i];
			if(value.equals(def.getId()))
				return def.getId().toString();
		}
		return null;
	}
}
