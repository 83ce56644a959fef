/*
 * Notified of group changes; GroupListActivity reloads its list then.
 */
package com.eltetec.chat.groupchat;

public interface GroupListener {
	
	public void onGroupsChanged();

}
