/*
 * Ordered, directly editable list of actions. hasVisibleItem is true when at least one action is
 * not hidden, and false for an empty group.
 */
package com.eltetec.widgets.webapp;

import java.util.ArrayList;
import java.util.List;

public class ActionGroup {
	private List<Action> actions = new ArrayList<Action>();

	public List<Action> getActions() {
		return actions;
	}

	public void addAction(Action action) {
		actions.add(action);
	}

	public boolean hasVisibleItem() {
		for (Action action : actions) {
			if (!action.isHidden()) {
				return true;
			}
		}
		return false;
	}
}
