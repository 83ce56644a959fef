/*
 * Represents a selectable phone contact, with a checked flag for selection and a hide flag for
 * filtering. compareTo sorts shown contacts ahead of hidden ones, and clone returns a
 * field-by-field copy.
 */
package com.bradatro.oa.model;

import java.io.Serializable;

/**
 * A phone contact in the pickers; hide is 1 when filtered out of the list.
 */
public class MyDialogContact implements Serializable, Cloneable, Comparable<MyDialogContact> {
	private int id;
	private String cName;
	private String mobileNum;
	private int hide;
	private boolean checked;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getcName() {
		return cName;
	}

	public void setcName(String cName) {
		this.cName = cName;
	}

	public String getMobileNum() {
		return mobileNum;
	}

	public void setMobileNum(String mobileNum) {
		this.mobileNum = mobileNum;
	}

	public int getHide() {
		return hide;
	}

	public void setHide(int hide) {
		this.hide = hide;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Shown contacts come before hidden ones, each in name order.
	 */
	@Override
	public int compareTo(MyDialogContact another) {
		if (hide != another.hide) {
			// With hide at 0 or 1, the difference is -1 or 1. For example, a shown contact against
			// a hidden one gives 0 - 1 = -1, which places the shown contact first.
			return hide - another.hide;
		}
		// A null name compares as the empty string, so a contact without a name sorts first within
		// its group instead of throwing.
		String n1 = cName == null ? "" : cName;
		String n2 = another.cName == null ? "" : another.cName;
		return n1.compareTo(n2);
	}

	@Override
	public Object clone() {
		try {
			// Object.clone copies every field. All of them are primitives or strings, so the
			// copy's checked and hide can change without touching the original.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
