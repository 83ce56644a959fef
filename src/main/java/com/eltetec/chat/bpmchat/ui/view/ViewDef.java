/*
 * A form definition: an identifier and the item definitions EditViewActivity renders in order.
 */
package com.eltetec.chat.bpmchat.ui.view;

public interface ViewDef {

	 String getId();

	 EditItemDef[] getItemDefs();
}
