package com.bradatro.andriodddit.ui;

import android.view.View;

/**
 * A Binding whose editor view is already built.
 */
public class ImBinding {
	private String name;
	private String description;
	private View view;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public View getView() {
		return view;
	}

	public ImBinding(String name, String description, View view) {
		this.name = name;
		this.description = description;
		this.view = view;
	}
}
