/*
 * Holds one INTER_ENT_PERM row made only of its composite key, an InterEntPermissionId, whose
 * columns are named by the constants below.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.CompositeId;
import com.eltetec.db.annotations.Entity;

/**
 * 员工应用表
 * */
@Entity(table = InterEntPermission.TABLE_NAME)
public class InterEntPermission {
	public static final String TABLE_NAME = "INTER_ENT_PERM";
	public static final String ACCOUNT_ID = "ACCOUNT_ID";// 员工ID
	public static final String APP_ID = "APP_ID";// 产品ID
	public static final String FUN_ID = "FUN_ID";// 功能ID
	/**
	 * INSTANCE_ID is the fourth key column here, the one InterEntAccountFunction lacks.
	 */
	public static final String INSTANCE_ID = "INSTANCE_ID";// 实例ID

	private InterEntPermissionId id;

	@CompositeId
	public InterEntPermissionId getId() {
		return id;
	}

	public void setId(InterEntPermissionId id) {
		this.id = id;
	}

}
