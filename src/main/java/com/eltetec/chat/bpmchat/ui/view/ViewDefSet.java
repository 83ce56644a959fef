/*
 * Keeps view definitions by id, remembers the first one stored as the main view, and collects
 * references that are bound together later in insertion order.
 */
package com.eltetec.chat.bpmchat.ui.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewDefSet {
	private List<ViewDefReference> references = new ArrayList<ViewDefReference>();
	private ViewDef mainViewDef;
	private Map<String, ViewDef> map = new HashMap<String, ViewDef>();
	
	public void addViewDefReference(ViewDefReference reference){
		this.references.add(reference);
	}
	
	public void bindReferences(){
		for(ViewDefReference r : this.references){
			r.bind();
		}
	}
	
	public void clearReferences(){
		this.references.clear();
	}
	
	public ViewDef get(String id){return map.get(id);}
	public void set(ViewDef viewDef){
		map.put(viewDef.getId(), viewDef);
		// Only the first set fixes the main view; storing another with the same id replaces it in
		// the map but not here.
		if(mainViewDef == null){
			mainViewDef = viewDef;
		}
	}
	
	public ViewDef getMainViewDef(){
		return mainViewDef;
	}
}
