/*
 * Extends the shared model with the share destination, which both constructors attach. The full
 * constructor fills the inherited id, component id, name and type through their setters.
 */
package com.eltetec.utils.share;

/**
 * A chat target picked in a chooser (type 1 a group, 0 a contact), with where the share goes.
 */
public class ChooseContact extends com.bradatro.oa.model.ChooseContact {
	private ShareTarget shareTarget;

	/**
	 * Leaves the inherited fields at their defaults for the caller to set.
	 */
	public ChooseContact(ShareTarget shareTarget) {
		this.shareTarget = shareTarget;
	}

	public ChooseContact(String id, String componentId, String name, int type, ShareTarget shareTarget) {
		setId(id);
		setComponentId(componentId);
		setName(name);
		setType(type);
		this.shareTarget = shareTarget;
	}

	public ShareTarget getShareTarget() {
		return shareTarget;
	}

	public void setShareTarget(ShareTarget shareTarget) {
		this.shareTarget = shareTarget;
	}
}
