/*
 * Holds one INTER_ENT_ACCOUNT_FUN row whose only content is its composite key of account, app and
 * function IDs, held in an InterEntAccountFunctionId.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.CompositeId;
import com.eltetec.db.annotations.Entity;

@Entity(table = InterEntAccountFunction.TABLE_NAME)
public class InterEntAccountFunction {
	public static final String TABLE_NAME = "INTER_ENT_ACCOUNT_FUN";
	/**
	 * These column names are the ones InterEntAccountFunctionId's getters reference.
	 */
	public static final String ACCOUNT_ID = "ACCOUNT_ID";
	public static final String APP_ID = "APP_ID";
	public static final String FUN_ID = "FUN_ID";

	private InterEntAccountFunctionId id;

	@CompositeId
	public InterEntAccountFunctionId getId() {
		return id;
	}

	public void setId(InterEntAccountFunctionId id) {
		this.id = id;
	}

}
