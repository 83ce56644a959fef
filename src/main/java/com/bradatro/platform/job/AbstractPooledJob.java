/*
 * Stores the id and the application Context that the PooledJob setters supply. Subclasses read
 * context directly, and it stays null until setApplicationContext runs.
 */
package com.bradatro.platform.job;

import android.content.Context;

/**
 * PooledJob 的公共部分：id 与应用 Context
 */
public abstract class AbstractPooledJob implements PooledJob {

	private long id;

	protected Context context;

	@Override
	public long getId() {
		return id;
	}

	@Override
	public void setId(long id) {
		this.id = id;
	}

	@Override
	public void setApplicationContext(Context applicationContext) {
		this.context = applicationContext;
	}
}
